/*
 * Lets the user review and extend a list of attachment paths and return the checked ones to the
 * screen that opened it. The incoming semicolon-joined string of paths fills a checkable list.
 * Files picked in a separate chooser activity, and voice clips recorded here, are added to both
 * that list and the string. Recording a voice clip runs action_voice_click, then an optional
 * overwrite-or-rename dialog, then a record dialog. Its start and stop buttons drive a
 * MediaRecorder, a one-second elapsed-time ticker and a MediaPlayer preview with a seek bar. The
 * ticker and the seek-bar refresh share one static Handler, and the dialog's OK and Cancel buttons
 * both close it through cancel(), so its cancel listener does the media cleanup.
 */
package uit.mmt02.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import uit.mmt02.R;
import uit.mmt02.adapter.attach_adapter;
import uit.mmt02.doituong.attach;

public class attach_send_manager extends Activity{
	
	/**
	 * Extra key under which the checked paths go back to the caller on OK.
	 */
	final static String KEY_CHUOI_ATTACH_SEND ="chuoi_attach_send";
	/**
	 * Passed to setResult as the result code, not RESULT_OK, so the caller has to match 99 to read
	 * the returned string.
	 */
	final static int REQUEST_CHUOI_ATTACH_SEND =99;
	ListView listview;
	/**
	 * Request code for the file chooser; onActivityResult never checks it and switches on the
	 * result code alone.
	 */
	int requestcode=1;
	List<attach>list;
	ArrayAdapter<attach> adapter;
	/**
	 * Semicolon-joined paths, each followed by ';' when added here. On OK it is rebuilt from the
	 * checked list items before being returned, so it matters as the starting value and for
	 * logging.
	 */
	String str_att;
	String tag="attach_send_manager";
	/**
	 * Folder for recordings, created on demand by action_voice_click; each clip is saved here with
	 * a .3gpp suffix.
	 */
	String str_path_voice_folder=Environment.getExternalStorageDirectory().getAbsolutePath()+"/EncryptEmail/voice/";
	//goi dialog check name
	Dialog dialog_checknamevoice,dialog_recordAudio;
	TextView txt_checknamevoice_pathvoice,txt_time_record,txt_recordaudio_path_file,currentPositionTime,durationTime;
	RadioButton rdb_checknamevoice_ghide,rdb_checknamevoice_tenmoi;
	EditText et_checknamevoice_tenmoi;
	Button btn_checknamevoice_ok,btn_checknamevoice_cancel,btn_start_record,btn_stop_record,btn_recordaudio_ok,btn_recordaudio_cancel;
	LinearLayout lnl_checknamevoice_tenmoi,lnl_play;
	/**
	 * Name and full path of the current clip; the rename dialog may change both before the record
	 * dialog opens, and recording, preview and attach all use str_path_voice.
	 */
	String str_name_voice,str_path_voice;
 //ghi voice
	MediaRecorder recorder;
	MediaPlayer mediaPlayer;
	ToggleButton playPauseButton,tgb_play_recorded_voice;
	/**
	 * flag_recorded keeps the elapsed-time ticker rescheduling itself; clearing it lets the
	 * pending tick end the loop.
	 */
	boolean flag_recorded=false,flag_play_voice=false;
	/**
	 * Static, so it is shared by the recording ticker and the playback seek-bar refresh; removing
	 * its callbacks cancels both.
	 */
	final static Handler handler=new Handler();
	SeekBar musicSeekBar,sb_recordvoiceSeekBar;
	/**
	 * True while no recording is in progress; the record dialog's cancel listener calls
	 * recorder.stop() only when it is false.
	 */
	boolean flag_stop_record=true;
	/**
	 * Elapsed recording time, shown as mm:ss.
	 */
	int seconds=0,minutes=0;
	// khoi tao, hien thi ket qua
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attach_send_manager);
		listview=(ListView)findViewById(R.id.lv_attachsend);
		
		list=new ArrayList<attach>();
		
		
		///// nhan chuoi attach
		str_att= getIntent().getStringExtra("chuoi_attach_send");
		
		Log.v(tag, "nhan duoc chuoi : "+str_att);
		// Expects the launching intent to carry this extra; an empty string leaves the list empty.
		// split drops trailing empties, so "a;b;" gives two checked items, a and b.
		if(!str_att.equals("")){
			String[] arr_att=str_att.split(";");
			for(String str_1_att : arr_att)
			{
				list.add(new attach(str_1_att, true));
			}
		}
		adapter=new attach_adapter(this, list);
		
		listview.setAdapter(adapter);
		
	}
	// xu ly button image
	public void img_onClick(View v) {
		ImageButton img=(ImageButton)v;
		switch(img.getId())
		{
		case R.id.img_att_send_backA:
		//tro ve attach
			finish();
			break;
		case R.id.img_att_send_menu:
			//MENU
			openOptionsMenu();
			break;
		}
	}
	
	// xu ly button
	public void btn_onClick(View v) {
		Button btn=(Button)v;
		switch(btn.getId())
		{
		case R.id.btn_att_send_add:
			//goi activity chon file attach.
			
			Intent i_attAdd=new Intent(this,FileDialog_OpenActivity.class);
			// The chosen file comes back through onActivityResult, which adds it to the list.
			startActivityForResult(i_attAdd, requestcode);
			
			
			break;
		case R.id.btn_voice_send_add:
			action_voice_click();
			
			break;
		case R.id.btn_att_send_OK:
		   
			
// quay tro ve new mail
			Intent i_newmail=new Intent();
			
			//// send toan bo ca chuoi!
			Log.v(tag,str_att);
			// Rebuilt from the list, so only items still checked in the adapter are returned.
			str_att=str_send_to_newmail();
			Log.v(tag,str_att);

			i_newmail.putExtra(KEY_CHUOI_ATTACH_SEND, str_att);
			setResult(REQUEST_CHUOI_ATTACH_SEND,i_newmail);
			//tro ve new mail
			
			Log.v("send manager ",str_send_to_newmail());
			finish();
			break;
		}
		
	}
	
	// nhan duoc ket qua - file attach.
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled: the chosen Uri string is appended to str_att with a trailing
		// ';', added to the list as checked, and notifyDataSetChanged redraws it.
		switch(resultCode)
		{
		case  RESULT_OK:
			String path= data.getData().toString();
			str_att=str_att+path;
			str_att=str_att+";";
			Log.v(tag, "sau khi chon file : str_att : "+str_att);
			
			list.add(new attach(path,true));
			
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	// tra ve str ghi vao email.
	public String str_send_to_newmail()
	{
		// Joins checked items, each followed by ';'. With a (checked), b (unchecked) and c
		// (checked) the result is "a;c;"; an empty or all-unchecked list gives "".
		String str="";
		for(int i=0;i<list.size();i++)
		{
			if(list.get(i).isCheck())
			{
				str=str+list.get(i).getStr_attach();
				str=str+";";
			}
			
		}
		Log.v("chuoi att gui qua new mail",str);
		return str;
	}
	
///////////////////////////////////// xu ly voice:
	public void action_voice_click()
	{
		tag="record button click";
		// mkdirs creates any missing parent folders too; its boolean result is ignored.
		File voicedirsub=new File(str_path_voice_folder);
		if(!voicedirsub.isDirectory()){
			Log.v(tag, "tao thu muc "+str_path_voice_folder);
			voicedirsub.mkdirs();
		}
		else
		{
			Log.v(tag,"da ton tai thu muc chua voice, ko tao");
		}
			// Each new clip starts with the default name. If that file already exists the user
			// picks overwrite or rename first; otherwise the record dialog opens at once.
			str_name_voice="voice.3gpp";
			str_path_voice=str_path_voice_folder+str_name_voice;
			//check file da ton tai:
			File f_path_voice =new File(str_path_voice);
			if(f_path_voice.exists())
			{
				Log.v(tag,"Da ton tai:"+str_path_voice);
				showCheckNameVoiceDialog();
				Log.v(tag,"str_path_voice="+str_path_voice);
			}
			else
			{
				Log.v(tag,"chua ton tai:"+str_path_voice);
				xulyRecodeVoiceButtonClick();
			}
			
	}
	
	public void showCheckNameVoiceDialog()
	{
		//check qua 
		dialog_checknamevoice=new Dialog(this);
		dialog_checknamevoice.setContentView(R.layout.check_name_voice);
		dialog_checknamevoice.setTitle("Ton tai voice nay roi, Ban muon:");
		dialog_checknamevoice.setCancelable(true);
		//anh xa
		txt_checknamevoice_pathvoice=(TextView)dialog_checknamevoice.findViewById(R.id.txt_checknamevoice_pathvoice);
		rdb_checknamevoice_ghide=(RadioButton)dialog_checknamevoice.findViewById(R.id.rdb_checknamevoice_ghide);
		rdb_checknamevoice_tenmoi=(RadioButton)dialog_checknamevoice.findViewById(R.id.rdb_checknamevoice_doiten);
		et_checknamevoice_tenmoi=(EditText)dialog_checknamevoice.findViewById(R.id.et_checknamevoice_tenmoi);
		btn_checknamevoice_ok=(Button)dialog_checknamevoice.findViewById(R.id.btn_checknamevoice_ok);
		btn_checknamevoice_cancel=(Button)dialog_checknamevoice.findViewById(R.id.btn_checknamevoice_cancle);
		lnl_checknamevoice_tenmoi=(LinearLayout)dialog_checknamevoice.findViewById(R.id.lnl_checknamevoice_tenmoi);
		//////////////////////////////////
		txt_checknamevoice_pathvoice.setText("Path:"+str_path_voice);
		//TWO radiobtn event
		if(!rdb_checknamevoice_tenmoi.isChecked())
		{
			lnl_checknamevoice_tenmoi.setVisibility(View.GONE);
		}
		else
		{
			lnl_checknamevoice_tenmoi.setVisibility(View.VISIBLE);
		}
		rdb_checknamevoice_ghide.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				lnl_checknamevoice_tenmoi.setVisibility(View.GONE);
			}
		});
		rdb_checknamevoice_tenmoi.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				lnl_checknamevoice_tenmoi.setVisibility(View.VISIBLE);
			}
		});
		//2 button event
		//ok button
		btn_checknamevoice_ok.setOnClickListener(new View.OnClickListener() {
					
			public void onClick(View v) {
				// Rename needs a non-blank trimmed name, else a toast asks again and the dialog
				// stays open. For example, "  memo " becomes the voice folder plus "memo.3gpp".
				if(rdb_checknamevoice_tenmoi.isChecked())
				{
					Log.v(tag, "Doi ten moi is check");
					String tenmoi=(et_checknamevoice_tenmoi.getText().toString()).trim();
					if(tenmoi.equalsIgnoreCase(""))
					{
						Toast.makeText(getApplicationContext(), "Hay dat lai ten moi", Toast.LENGTH_SHORT).show();
						Log.v(tag,"ten moi rong");
					}
					else
					{
						str_name_voice=tenmoi+".3gpp";
						str_path_voice=str_path_voice_folder+str_name_voice;
						Log.v(tag,"str_path_voice="+str_path_voice);
						//hien thi dialog de ghi voice
						Log.v(tag, "xu ly show dialog to record");
						dialog_checknamevoice.cancel();
						
						xulyRecodeVoiceButtonClick();
						
						
					}
				}
				else
				{
					// Overwrite keeps the default path; xulyStartRecording deletes the old file
					// when recording begins.
					Log.v(tag, "Ghi de is check");
					//hien thi dialog de ghi voice
					Log.v(tag, "xu ly show dialog to record");
					dialog_checknamevoice.cancel();
					
					xulyRecodeVoiceButtonClick();
					
					
				}
			}
		});
		///cancel button
		btn_checknamevoice_cancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				//xu ly khi close dialog
				
				dialog_checknamevoice.cancel();
			}
		});
		///show dialog
		dialog_checknamevoice.show();
	}
	
	public void xulyRecodeVoiceButtonClick() {
		tag="xulyRecodeVoiceButtonClick()";
		Log.v(tag, "Click RECORDE BUTTON");
		// Each record dialog opens idle: no recording running, and the stop button disabled until
		// start is pressed.
		flag_stop_record=true;
		dialog_recordAudio=new Dialog(this);
		dialog_recordAudio.setContentView(R.layout.recorde_audio);
		dialog_recordAudio.setTitle("Record Voice!!!");
		dialog_recordAudio.setCancelable(true);
		// Runs when OK or Cancel closes the dialog through cancel(). It halts the ticker, stops a
		// recording still in progress, pauses a playing preview, then releases the recorder and
		// player. Any exception is caught and logged.
		dialog_recordAudio.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			public void onCancel(DialogInterface dialog) {
				Log.v(tag,"CANCEL LISTENER");
				try
				{
					flag_recorded=false;
					// kiem tra neu dang ghi ma tat dialog
					if(recorder!=null)
					{
						if(flag_stop_record==false)
						{
							Log.v(tag,"a");
							//neu tat dialog roi ma chua thuc hien stop nut stop, mac dau rbt cancel thi kill recorder de tranh leak memory
							recorder.stop();
							Log.v(tag,"stop...");
							
						}
						//neu tat dialog roi ma song music bang media player ko bi release
						if(mediaPlayer!=null && mediaPlayer.isPlaying())
						{
							Log.v(tag,"b");
							mediaPlayer.pause();
							Log.v(tag,"pause mediaPlayer...");
						}
						Log.v(tag,"c");
						recorder.release();
						Log.v(tag,"release recorder...");
						
						
					}
					if(mediaPlayer!=null)
					{
						Log.v(tag,"d");
						mediaPlayer.release();
						Log.v(tag,"release mediaPlayer...");
					}
					
				}
				catch (Exception e) {
					Log.v(tag,"ERROR CANCEL:"+e);
				}
			}

			
		});
		//anh xa
		lnl_play=(LinearLayout)dialog_recordAudio.findViewById(R.id.ln_recordaudio_play_recorded);
		// The preview controls stay hidden until a recording has been stopped.
		lnl_play.setVisibility(View.GONE);
		btn_start_record=(Button)dialog_recordAudio.findViewById(R.id.btn_recordaudio_start_record);
		btn_stop_record=(Button)dialog_recordAudio.findViewById(R.id.btn_recordaudio_stop_record);
		txt_time_record=(TextView)dialog_recordAudio.findViewById(R.id.txt_recordaudio_time_record);
		txt_recordaudio_path_file=(TextView)dialog_recordAudio.findViewById(R.id.txt_recordaudio_path_file);
		btn_recordaudio_ok=(Button)dialog_recordAudio.findViewById(R.id.btn_recordaudio_OK);
		btn_recordaudio_cancel=(Button)dialog_recordAudio.findViewById(R.id.btn_recordaudio_Cancel);
		////////////////////////////////
		txt_recordaudio_path_file.setText("Path:"+str_path_voice);
		if(btn_stop_record.isEnabled())
			btn_stop_record.setEnabled(false);
		
		////// start record
		btn_start_record.setOnClickListener(new View.OnClickListener() {
		
					public void onClick(View v) {
						tag="Start click";
						// Starting a take discards any preview player, resets the clock to 00:00
						// and swaps which button is enabled.
						flag_stop_record=false;
						if(mediaPlayer!=null)
						{
							mediaPlayer.release();
							mediaPlayer=null;
							Log.v(tag,"release voice is plaing....");
						}
						//xu ly button!
						btn_start_record.setEnabled(false);
						if(!btn_stop_record.isEnabled())
							btn_stop_record.setEnabled(true);
						//an cai play di
						if(lnl_play.getVisibility()==View.VISIBLE)
							lnl_play.setVisibility(View.GONE);
						
						seconds=0;
						minutes=0;
						txt_time_record.setText("00:00");
						//start recording:
						flag_recorded=true;
						xulyStartRecording();
						// a tick still pending from the recording before would run a second timer
						handler.removeCallbacksAndMessages(null);
						// The first tick runs immediately, so the clock shows 00:01 at once and
						// then advances each second.
						xulyRunTimeRecording();
						
					}
				});
		//////Stop recording
		btn_stop_record.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				tag="Stop click";
				// Stopping finishes the file, re-enables start and loads it into the preview
				// controls right away.
				flag_stop_record=true;
				//xu ly button!
				btn_stop_record.setEnabled(false);
				//goi lenh stop record
				xulyStopRecording();
				btn_start_record.setEnabled(true);
				//tu play lai voice vua ghi
				xulyplayRecordedVoice();
				
			}
		});

		/////////OK button
		btn_recordaudio_ok.setOnClickListener(new View.OnClickListener() {
					
			public void onClick(View v) {
				// The clip is attached only if a file exists at str_path_voice. It is then added
				// to str_att and to the list as checked, the same way as a picked file.
				flag_recorded=false;
				tag="OK click";
				try{
				dialog_recordAudio.cancel();
				File filevoice=new File(str_path_voice);
				if(filevoice.exists())
				{
					Log.v(tag,"OK: xu ly tra ve attach file voice=="+str_path_voice);
					
					//add att
					String path= str_path_voice;
					str_att=str_att+path;
					str_att=str_att+";";
					Log.v(tag, "sau khi chon file : str_att : "+str_att);
					
					list.add(new attach(path,true));
					
					adapter.notifyDataSetChanged();
				}
				
				}catch (Exception e) {
					Log.v(tag,"ERROR:"+e);
				}
			}
		});
		//////////Cancel button
		btn_recordaudio_cancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				try{
					tag="Cancel click";
					// Cancel deletes nothing: a recorded file stays in the voice folder but is not
					// attached.
					flag_recorded=false;
					dialog_recordAudio.cancel();
				}catch (Exception e) {
					Log.v(tag,"ERROR cancel recordaudio:"+e);
				}
			}
		});
		//show dialog
		dialog_recordAudio.show();
	}
	@Override
	protected void onDestroy() {
		// a recording or playback still going ends with the screen, and so does its timer
		flag_recorded=false;
		handler.removeCallbacksAndMessages(null);
		if(recorder!=null)
			recorder.release();
		if(mediaPlayer!=null)
			mediaPlayer.release();
		super.onDestroy();
	}
	public void xulyStartRecording() {

		try {
			tag="xulyStartRecording()";
			// Any earlier recorder is released and an existing file at the path deleted, so a new
			// take replaces the old one.
			if (recorder != null) {
				recorder.release();
				Log.v("Kill recordAudioDialog","Kill -- release when recorder khac null");
			}
			
			//xoa file da co
			File audiofile=new File(str_path_voice);
			if(audiofile.exists())
			{
				audiofile.delete();
			}
			
			recorder = new MediaRecorder();
			// Microphone input is encoded as AMR narrowband in a 3GPP container, matching the
			// .3gpp names. MediaRecorder needs this order: source and format before encoder and
			// output file, then prepare before start.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(str_path_voice);
			recorder.prepare();
			recorder.start();
			Log.v(tag,"recording.....");
			
			
		} catch (Exception e) {
			Log.v(tag, "ERROR:"+e);
		}
	}

	/// xu ly runtime
	public void xulyRunTimeRecording() {
		try{
			tag="xulyRunTimeRecording()";
			// Each tick posts the next one a second ahead, then adds a second, rolling over at 60:
			// for example, 01:59 becomes 02:00. Once flag_recorded is false, the next tick does
			// nothing, which ends the loop.
			if (flag_recorded) {
				final Runnable notification = new Runnable() {
					public void run() {
						xulyRunTimeRecording();
					}
				};
				handler.postDelayed(notification, 1000);
				// update UI here
				seconds++;
				if(seconds==60)
				{
					seconds=0;
					minutes++;
				}
				String runtime=String.format("%02d:%02d", minutes,seconds);
				txt_time_record.setText(runtime);
			}
		}catch (Exception e) {
			Log.v(tag,"EROR:"+e);
		}
		
	}
	//////////stop recording
	public void xulyStopRecording()
	{
		tag="xulyStopRecording()";
		try
		{
			if (recorder != null) {
				// Clearing the flag ends the ticker; stop() finishes the file before release, and
				// the preview panel then becomes visible.
				flag_recorded=false;
				recorder.stop();
				recorder.release();
				lnl_play.setVisibility(View.VISIBLE);
				Log.v(tag,"stop recording.....");
			}
		}catch (Exception e) {
			Log.v(tag,"ERROR:"+e);
			
		}
	}
	////play recorded voice!
	public void xulyplayRecordedVoice()
	{
		tag="xulyplayRecordedVoice()";
		try
		{
			if(mediaPlayer!=null)
			{
				mediaPlayer.release();
				Log.v(tag,"kill mediaPlayer...");
			}
				
			// create prepares the player from the file path. If it fails it returns null, the next
			// calls throw, and the catch below only logs it.
			mediaPlayer=MediaPlayer.create(this, Uri.parse(str_path_voice));
			//+reg ID

			currentPositionTime=(TextView)dialog_recordAudio.findViewById(R.id.txt_recordaudio_musicCurrent_record);
				
				
			durationTime=(TextView)dialog_recordAudio.findViewById(R.id.txt_recordaudio_musicDuration_record);
			// Labels start at the current position, normally 00:00, and the clip length.
			currentPositionTime.setText(getAsTime(mediaPlayer.getCurrentPosition()));
			durationTime.setText(getAsTime(mediaPlayer.getDuration()));
			Log.v(tag,"here1");
			//xu ly play pause
			xulyPlayPauseButton2();
			//xu y seek bar
			xulySeekBar2();
		}catch (Exception e) {
		Log.v(tag,"ERROR2:"+e);
		}
		
	}
	
	//change current time
	protected String getAsTime(int t) {
		// Converts milliseconds to mm:ss through whole seconds: 75,500 ms is 75 s, shown as
		// "01:15". Minutes are not capped, so an hour shows "60:00".
		return  String.format("%02d:%02d", TimeUnit.MILLISECONDS.toSeconds(t) / 60,TimeUnit.MILLISECONDS.toSeconds(t)-(TimeUnit.MILLISECONDS.toSeconds(t)/60)*60);
	}
	//button play pause
	public void xulyPlayPauseButton2()
	{
		tag="xulyPlayPauseButton2()";
		//reg id
		playPauseButton = (ToggleButton)dialog_recordAudio.findViewById(R.id.tgbtn_recordaudio_playPauseButton_record);
		//xu ly event play pause button
		playPauseButton.setOnClickListener(new View.OnClickListener() {
					
			public void onClick(View v) {
				try{
					
					// Checked means play: start, then begin the one-second seek-bar refresh,
					// pausing if start fails. Unchecked pauses, and the next refresh then sees
					// playback stopped.
					if(playPauseButton.isChecked())
						{
						
						try{
							mediaPlayer.start();
							seekBarUpdate();
						}
						catch (Exception e) {
							Log.v(tag,"ERROR4a:"+e);
							mediaPlayer.pause();
						}
						
						
						}
					else{mediaPlayer.pause();}
					Log.v(tag,"Here 4");
					
					}catch (Exception e) {
					Log.v(tag,"ERROR4:"+e);
				}
			}
		});
		
		
	}
	//xu ly seekbar
	public void xulySeekBar2()
	{
		//regID
		musicSeekBar = (SeekBar)dialog_recordAudio.findViewById(R.id.sb_recordaudio_musicSeekBar_record);
		// The seek bar works in milliseconds, from 0 to the clip's duration.
		musicSeekBar.setMax(mediaPlayer.getDuration());//lay tong thoi gian bai hat 
		musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar) {		;}
			
			public void onStartTrackingTouch(SeekBar seekBar) {	;	}
			
			public void onProgressChanged(SeekBar seekBar,int progress,boolean fromUser) {
				// Only user drags seek the player. The periodic setProgress from seekBarUpdate
				// reports fromUser as false, so it does not seek.
				if(fromUser==true)
				{
					currentPositionTime.setText(getAsTime(progress));
					mediaPlayer.seekTo(progress);
				}
				
			}
		});
	}
	
	//update seekbar
		public void seekBarUpdate() 
		{
			try {
				tag="seekBarUpdate()";
				// Refreshes the bar and label, then reschedules itself while playing. Once
				// playback stops, by pause or by reaching the end, it unchecks the toggle. When
				// the label matches the duration label to the second, the bar and label reset to 0
				// and 00:00.
				if (mediaPlayer!=null) {
					musicSeekBar.setProgress(mediaPlayer.getCurrentPosition());
					currentPositionTime.setText(getAsTime(mediaPlayer.getCurrentPosition()));
					
							if(mediaPlayer.isPlaying())
							{
								final Runnable notification = new Runnable() {
									public void run() {
										seekBarUpdate();
									}
								};
								handler.postDelayed(notification, 1000);
							}
							else
							{
								mediaPlayer.pause();
								playPauseButton.setChecked(false);
								Log.v("progress1=",String.valueOf(musicSeekBar.getProgress()));
								Log.v("Duration1=",String.valueOf(mediaPlayer.getDuration()));
								Log.v("CurrentPosition1=",String.valueOf(mediaPlayer.getCurrentPosition()));
								if(currentPositionTime.getText().toString().equalsIgnoreCase(durationTime.getText().toString()))
								{
									musicSeekBar.setProgress(0);
									currentPositionTime.setText("00:00");
									Log.v(tag,"khi chay het bai hat");
								}
							}

				}
			} 
			catch (Exception e) 
			{
				Log.v(tag,"ERROR1:"+e);
			}
			
		}

}
