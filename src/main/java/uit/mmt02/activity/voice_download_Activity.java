/*
 * Lists the voice attachments of one mail message, which arrive as a semicolon-separated name
 * string in the intent extras, and lets the user download and play one of them. Tapping a name
 * builds a path under downloaddir on external storage and rejects names that resolve outside that
 * folder. If the file already exists, a dialog offers play or redownload; otherwise save_async
 * fetches the account's messages in the background and hands the chosen message and name to
 * cv.Download_by_namevoice. Playback uses one shared MediaPlayer field, which is released before
 * each new player and in onDestroy, while a Handler refreshes the seek bar once a second.
 */
package uit.mmt02.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.mail.Message;

import uit.mmt02.R;
import uit.mmt02.doituong.attach;
import uit.mmt02.doituong.showToast;
import uit.mmt02.mailControl.GmailControl;
import uit.mmt02.mailControl.HotmailControl;
import uit.mmt02.mailControl.YahooControl;
import uit.mmt02.secutity.AESControl;
import uit.mmt02.secutity.DEScontrol;
import uit.mmt02.secutity.KeyManager;
import uit.mmt02.secutity.RSAControl;
import uit.mmt02.secutity.TripleDEScontrol;
import uit.mmt02.xuly.ConvertMessageToList;
import uit.mmt02.xuly.XuLyChuoi;

public class voice_download_Activity extends Activity{
	String tag = "voice_download_Activity";
	showToast st;
	int stt;
	Message [] mess;
	String username,password,loai_email,str_att,str_namekeyfile,str_name_att_voice,str_nguoigui,str_nguoigui_nguoinhan;
	List<attach> list;
	DEScontrol des;
	RSAControl rsa;
	String progress,progress2;
	List<String> list_str_attach;
	String str_pathaudio,str_pathkey;
	GmailControl g;
	YahooControl y;
	HotmailControl h;
	ArrayAdapter<String> adapter;
	KeyManager mykey; boolean flag_decrypt_pri,flag_getkey;
	String keyname,input_aes,output_aes,Filein,Fileout,loaimahoa,str_loaimahoa;int i_mahoa;
	static final String ENC1 = "enc1",ENC2="enc2",ENC3="enc3",ENC4="enc4";
	static final String ENC_FOOT = "@encrypt";
	static final String ENC_TDES="3DES";
	static final String ENC_AES="AES";
	static final String ENC_DES="DES";
	static final String PUBLIC_KEY = "ENC4";
	
	static final String ENC_PUBLIC="ENC4";
	static final String PATH_PUBLIC="/EncryptEmail/keymail/";

	
	static final String PATH_FILE_DECRYPT="/EncryptEmail/FileDecrypt/";
	static final String PATH_GET_KEY_DE="/EncryptEmail/getkey_de/";
	XuLyChuoi xlchuoi;
	ConvertMessageToList cv;
	AESControl aes;TripleDEScontrol tdes;
	ListView listview;
	
	String [] array_attach; 
	static final String KEY_USERNAME="username";
	static final String KEY_PASSWORD="password";
	static final String KEY_LOAIEMAIL="loai_email";
	static final String KEY_STR_ATTACH="chuoi_attach";
	static final String KEY_STT="_stt";
	static final String KEY_NGUOIGUI="NGUOIGUI";
	static final String KEY_NGUOIGUI_NGUOINHAN="KEY_NGUOIGUI_NGUOINHAN";
	
	MediaPlayer mediaPlayer;
    /**
     * Static, so it is shared by every instance of the activity; seekBarUpdate posts its
     * one-second refresh through it.
     */
    static final Handler handler = new Handler();
    TextView currentPositionTime, durationTime,txthelp;
    SeekBar musicSeekBar;
    ToggleButton playPauseButton;
    Button btn_down,btn_cancelDialog;
    Dialog playAudioDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attach_voice_download);
		st = new showToast (voice_download_Activity.this);
		username = getIntent().getStringExtra(KEY_USERNAME);
		
		password = getIntent().getStringExtra(KEY_PASSWORD);
		loai_email = getIntent().getStringExtra(KEY_LOAIEMAIL);
		str_att = getIntent().getStringExtra(KEY_STR_ATTACH);
		// The default is -1 when the extra is missing; save_att turns stt into an index counted
		// from the end of the message array.
		stt = getIntent().getIntExtra(KEY_STT,-1);
		str_nguoigui = getIntent().getStringExtra(KEY_NGUOIGUI);
		str_nguoigui_nguoinhan = getIntent().getStringExtra(KEY_NGUOIGUI_NGUOINHAN); Log.v(tag, "ng gui - ngan:"+str_nguoigui_nguoinhan);
		
		// A name string such as "a.3gp;b.3gp" gives two list rows; trailing empty pieces are
		// dropped by split, and a null extra throws here.
		array_attach = str_att.split(";");
		Log.v(tag, "Nhan duoc: "+username+";nguoigui:"+str_nguoigui);
		// All three controls get the same credentials, but save_att uses only the one picked by
		// loai_email.
		g = new GmailControl (username, password);
		y = new YahooControl(username, password);
		h= new HotmailControl (username, password);
		cv = new ConvertMessageToList();
		
		xlchuoi = new XuLyChuoi();
		listview = (ListView) findViewById(R.id.lv_attach_voice);
		
		adapter = new ArrayAdapter<String> (this, android.R.layout.simple_list_item_1, array_attach);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	           
	           	Log.v("VOICE click", adapter.getItem(arg2));
	           	File downloadDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +"/downloaddir/");
	           	String pathaudio = Environment.getExternalStorageDirectory().getAbsolutePath() +"/downloaddir/"+adapter.getItem(arg2);
	           	// Canonical paths are compared, so a name like "../x" resolves outside downloaddir
	           	// and the tap is ignored.
	           	if (!isInsideDir(downloadDir, new File(pathaudio)))
	           	{
	           		Log.v(tag, "Invalid voice name: "+adapter.getItem(arg2));
	           		return;
	           	}
	           	// Both fields are set before any download or playback, because save_async and
	           	// xulyPlayVoiceButtonClick read them rather than taking arguments.
	           	str_name_att_voice = adapter.getItem(arg2);
	           	str_pathaudio = pathaudio;Log.v(tag, "PATH="+str_pathaudio);
	           	// already downloaded: ask whether to play or download again
	           	File filevoice = new File (str_pathaudio);
	           	if (filevoice.exists())
	           		exist_voice_dialog();
	           	else
	           	{
	           		Log.v(tag, "dowbload");
					new save_async().execute("");
	           	}
           }
		}
		);
		
	}
	/**
	 * Returns true only when f's canonical path lies strictly below base. The added separator
	 * keeps "/downloaddir2/x" from matching "/downloaddir", and base itself fails the test. Any
	 * IOException while resolving paths counts as outside.
	 */
	private static boolean isInsideDir(File base, File f)
	{
		try {
			String basePath = base.getCanonicalPath();
			String filePath = f.getCanonicalPath();
			return filePath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	public void img_onClick (View v)
	{
		ImageButton img = (ImageButton)v;
		switch (img.getId()) {
		
		case R.id.img_attach_down_backB:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		// playback still going ends with the screen
		if (mediaPlayer != null)
			mediaPlayer.release();
		super.onDestroy();
	}
	/**
	 * Runs on the AsyncTask worker thread. Any exception, including a loai_email that matches no
	 * provider and leaves mess unset, is only logged, so onPostExecute still runs.
	 */
	public void save_att(){
		try{
		
				if (loai_email.startsWith("gmail"))
					mess = g.getmail();
				else if (loai_email.startsWith("yahoo"))
					mess = y.getmail();
				else if (loai_email.startsWith("hotmail"))
					mess = h.getmail();
				// stt counts back from the end of the array: with 10 messages, stt 1 gives index 9
				// and stt 3 gives index 7.
				int i_down = mess.length - stt;
				cv.Download_by_namevoice(mess,i_down,str_name_att_voice );
						
			}catch(Exception e){Log.v(tag, "Err Voice download "+e.toString());}
		
	}
	/**
	 * Builds a fresh playback dialog each time. Any earlier player is released first so only one
	 * holds the audio. MediaPlayer.create returns null when the file cannot be prepared, and then
	 * a toast is shown and no dialog opens.
	 */
	public void xulyPlayVoiceButtonClick()
	{
		playAudioDialog = new Dialog(uit.mmt02.activity.voice_download_Activity.this);
        playAudioDialog.setContentView(R.layout.playaudio);
        playAudioDialog.setTitle("Play Voice!!!");
        playAudioDialog.setCancelable(true);
        if(mediaPlayer!=null)
	       {
	    	   mediaPlayer.release();
	    	   Log.v("Kill mediaplayer", "Kill -- release when mediaplayer khac null");
	       }
        mediaPlayer= MediaPlayer.create(this, Uri.parse(str_pathaudio));
        if (mediaPlayer == null) { // a file the player cannot open
        	st.showmess("Khong mo duoc file voice");
        	return;
        }

       

        currentPositionTime = (TextView) playAudioDialog.findViewById(R.id.txt_musicCurrent);
        durationTime = (TextView) playAudioDialog.findViewById(R.id.txt_musicDuration);

        currentPositionTime.setText(getAsTime(mediaPlayer.getCurrentPosition()));
        // Duration is in milliseconds, so getAsTime formats it as mm:ss.
        durationTime.setText(getAsTime(mediaPlayer.getDuration()));
     

        // These helpers look up views in playAudioDialog and use mediaPlayer, so both must be set
        // before the calls.
        xulyPlayPauseButton();
        xulySeekBar();
        xulyCancelDialog();
        playAudioDialog.show();
        
	}
	public void xulyCancelDialog()
	{
		btn_cancelDialog = (Button) playAudioDialog.findViewById(R.id.btn_cancelplayaudio);
		btn_cancelDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mediaPlayer!= null)
				{
					// A playing player is only paused and stays held until the next play or
					// onDestroy releases it; an idle one is released right away.
					if(mediaPlayer.isPlaying())
					{
					 mediaPlayer.pause();
					 Log.v("cancel dialog when playing audio -->stop error --> pause voice" , "pause plaing 3gpp...");
					 Log.v("mediaplayer khac null va isplaying...", "pause plaing 3gpp...");
					}
					else
					{
						mediaPlayer.release();
						Log.v("mediaplayer khac null va NOT isplaying...", "release  3gpp...");
					}
				}
				playAudioDialog.cancel();
			}
		});
	}
	public void xulyPlayPauseButton()
	{
		playPauseButton = (ToggleButton) playAudioDialog.findViewById(R.id.tgbtn_playPauseButton);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checking the toggle starts playback and begins the seek bar refresh loop; if
				// start throws, the player is paused instead.
				if(playPauseButton.isChecked())
				{
					try{
						mediaPlayer.start();
				        seekBarUpdate();
					}
					catch(Exception e)
					{
						mediaPlayer.pause();
					}
				}
				else
				{
					mediaPlayer.pause();
				}
				
			}
		});
	}
	public void xulySeekBar()
	{
		musicSeekBar = (SeekBar) playAudioDialog.findViewById(R.id.sb_musicSeekBar);
        // The maximum is the duration in milliseconds, so seek bar progress and seekTo share the
        // same unit.
        musicSeekBar.setMax(mediaPlayer.getDuration());
        musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user drags seek; the setProgress calls in seekBarUpdate report fromUser
				// false, which avoids a seek on every refresh.
				if(fromUser)
				{
					currentPositionTime.setText(getAsTime(progress));
					mediaPlayer.seekTo(progress);
				}
				
			}
		});
	}
	/**
	 * Moves the seek bar and time label to the current position, then reposts itself after 1000 ms
	 * while playback continues. Once the player stops, whether at the end or after a pause, the
	 * loop ends and the toggle is reset to unchecked. Errors such as calls on a released player
	 * are logged and end the loop.
	 */
	public void seekBarUpdate()
	{
        try{
	       musicSeekBar.setProgress(mediaPlayer.getCurrentPosition());
	        currentPositionTime.setText(getAsTime(mediaPlayer.getCurrentPosition()));
	       
	        if (mediaPlayer.isPlaying())
	        {
	            // refresh the position once a second while playing
	            Runnable notification = new Runnable() {
	            public void run() {
	                seekBarUpdate();
	            	}
	            };
	            handler.postDelayed(notification,1000);
	        }
	        else
	        {
	        	mediaPlayer.pause();
	        	playPauseButton.setChecked(false);
	        	Log.v("progress=", String.valueOf(musicSeekBar.getProgress()));
	        	Log.v("Duration=", String.valueOf(mediaPlayer.getDuration()));
	        	Log.v("CurrentPosition=", String.valueOf(mediaPlayer.getCurrentPosition()));
	        }
        }
        catch(Exception e)
        {
        	Log.v(tag, "ERROR in seekBarUpdate:"+e);
        }
	}
	/**
	 * Converts milliseconds to whole seconds, then splits them into minutes and seconds: 125000 ms
	 * gives 125 s and "02:05". Minutes are not capped at 59, so 3700 s shows as "61:40".
	 */
	protected String getAsTime(int t) {
        return String.format("%02d:%02d", 
                TimeUnit.MILLISECONDS.toSeconds(t) / 60,  
                (TimeUnit.MILLISECONDS.toSeconds(t) - 
                        TimeUnit.MILLISECONDS.toSeconds(t) / 60 * 60) 
            );
    } 
	public void exist_voice_dialog()
	{
		try{
			AlertDialog.Builder builder = new AlertDialog.Builder(uit.mmt02.activity.voice_download_Activity.this);
			// The positive button redownloads over the existing file and the negative button plays
			// the file as it is.
			builder.setMessage("voice name da ton tai, muon chon play it hay redownload");
			String redownload= "redownload and replace";
			builder.setPositiveButton(redownload, new DialogInterface.OnClickListener() {								
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.v(tag,"redownload and replace CLICK");
					{
						Log.v(tag, "dowbload");
						new save_async().execute("");
					}
				}
			});
							
			String playit = "play it";
			builder.setNegativeButton(playit, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				
					Log.v(tag, "play it CLICK");
					xulyPlayVoiceButtonClick();
				}
			});
		AlertDialog alert = builder.create();
		alert.show();
			
		}
		catch(Exception e)
		{
			Log.e(tag+"-continue dialog", e.toString());
		}
	
	}
	
	
	/**
	 * Shows a progress dialog on the UI thread, runs save_att off it, then dismisses the dialog
	 * and tries playback on the UI thread.
	 */
	private class save_async extends AsyncTask<String, Void, Void>
	  {
	      final ProgressDialog p = new ProgressDialog(uit.mmt02.activity.voice_download_Activity.this);
	      @Override
	  	protected void onPreExecute() {
			// The message shows the whole attachment string str_att, not only the chosen name.
			String str_down = getResources().getString(R.string.downloading)+": "+str_att;
			p.setMessage(str_down);
			p.show();
			
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			Log.v(tag,"do in send .. async..");
			save_att();
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			p.dismiss();
			// This toast appears even when save_att failed, so the existence check below decides
			// whether playback starts.
			st.showmess(getResources().getString(R.string.down_success));
			File f = new File( str_pathaudio);
			if(f.exists())
				xulyPlayVoiceButtonClick();
			else
				Log.v(tag, "Chua download duoc voice!!!");
			super.onPostExecute(result);
			
		}
	  }
	}
