/*
 * Holds one mail's header fields, body text, status flags and attachment parts, and saves
 * attachment parts as files under a downloaddir folder on external storage. The recipient list and
 * the attachment-name array are the sources for the semicolon-joined strings that getTo and
 * getStr_attach rebuild on each call. getTo2 and getStr_attach2 instead return whatever string was
 * last stored or built. Saving an attachment reads a caller-supplied Part array by index, cleans
 * the part's file name through attachFileName, and copies the part's stream byte by byte into the
 * chosen file.
 */
package uit.mmt02.doituong;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.mail.Part;

public class OneMail {
	private int id;
	private String from;
	/**
	 * Source list for getTo; it must be set before getTo is called, because getTo iterates it
	 * without a null check.
	 */
	private List<String> Recipients;
	/**
	 * Semicolon-joined recipients: overwritten by getTo, or set directly through setTo or the full
	 * constructor.
	 */
	private String to;
	private String Sub;
	private String body;
	private String dateSend;
	private Part[] attach_parts;
	/**
	 * Semicolon-joined attachment names, rebuilt by getStr_attach from attach_names or set
	 * directly.
	 */
	private String str_attach;
	private String[] attach_names;
	private boolean check,flagFavorite,flagAttach, flagRead, flagVoice, flagEncrypt;
	/**
	 * Fills the text fields with placeholder strings and clears every flag; id, Recipients and the
	 * attachment fields keep their default values.
	 */
	public OneMail() {
		this.Sub="OM sub";
		this.from="Om from";
		this.to="OM to";
		this.body="Om body";
		this.dateSend="Om daysend";
		this.check=false;
		this.flagFavorite=false;		
		this.flagAttach = false;
		this.flagEncrypt = false;
		this.flagVoice = false;
		this.flagRead = false;
	}

	/**
	 * Restores a mail from stored values: to and str_attach arrive as already-joined strings, so
	 * Recipients and attach_names stay null and getTo2/getStr_attach2 must be used to read them
	 * back.
	 */
	public OneMail(int id, String from, String to,String subject, String mesbody, String datesend,boolean attach, boolean fav,boolean encrypt, boolean voice, boolean read, String str_attach) {	
		this.id = id;	
		this.from = from;
		this.to = to;
		this.Sub = subject;
		this.body = mesbody;
		this.dateSend = datesend;
		this.flagAttach = attach;
		this.flagFavorite = fav;
		this.flagEncrypt = encrypt;
		this.flagVoice = voice;
		this.flagRead = read;
		this.str_attach = str_attach;
	}

	/**
	 * Sets only sender, date, subject and body; every flag stays false and the other references
	 * stay null.
	 */
	public OneMail(String from, String dateSend, String Sub, String body) {
		this.from = from;
		this.dateSend = dateSend;
		this.Sub = Sub;
		this.body = body;
	}
	public List<String> getRecipients() {
		return Recipients;
	}

	public void setRecipients(List<String> recipients) {
		Recipients = recipients;
	}
	
	public String getStr_attach() {
		
		//GIUP PHAN BIET KHI CO NHIEU ATTCHMENT
		str_attach= "";
		if(isFlagAttach())
		{
			String[] arr_att= getAttach_names();
			// Each name is followed by a semicolon, the last one included: names a.pdf and b.jpg
			// give "a.pdf;b.jpg;". attach_names must be non-null whenever flagAttach is true.
			for(String str: arr_att)
			{
							
				str_attach += str ;
				str_attach += ";";
				
			}
		}
		return str_attach;
	}
	public void setStr_attach(String str_attach) {
		
		this.str_attach = str_attach;
	}
	/**
	 * Returns the stored string without rebuilding it, for mails built from already-joined values.
	 */
	public String getStr_attach2() {	
		return str_attach;
	}
	// returns an array of attachment file names
	public String[] getAttach_names() {
		// The returned parts are discarded; the result is whatever setAttach_names last stored.
		get_attach_parts();	
		return attach_names;
	}
	public void setAttach_names(String[] attach_names) {
		
		this.attach_names = attach_names;
	}
	
	public int getId() {
		return id;
	}



	public void setId(int id) {
		this.id = id;
	}



	public boolean isFlagVoice() {
		return flagVoice;
	}

	public void setFlagVoice(boolean flagVoice) {
		this.flagVoice = flagVoice;
	}

	public boolean isFlagEncrypt() {
		return flagEncrypt;
	}

	public void setFlagEncrypt(boolean flagEncrypt) {
		this.flagEncrypt = flagEncrypt;
	}	

	public Part[] getAttach_parts() {			
		return attach_parts;
	}



	public void setAttach_parts(Part[] attach_parts) {
		this.attach_parts = attach_parts;
	}




	public boolean isFlagAttach() {
		return flagAttach;
	}



	public void setFlagAttach(boolean flagAttach) {
		this.flagAttach = flagAttach;
	}



	public String getSub() {
		return Sub;
	}

	public void setSub(String sub) {
		Sub = sub;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String mesbody) {
		body = mesbody;
	}

	public String getDateSend() {
		return dateSend;
	}

	public void setDateSend(String dateSend) {
		this.dateSend = dateSend;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		// Rebuilt from Recipients on every call, with each address followed by a semicolon: [a@x,
		// b@y] gives "a@x;b@y;", and an empty list gives "".
		to="";
		for(  int t=0; t<Recipients.size(); t++)
		{
			String str= Recipients.get(t).toString();
			
			to += str;
			to += ";";
			
		}
		
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}
	
	/**
	 * Returns the stored to string as set or last built, without reading Recipients.
	 */
	public String getTo2() {
	
		
		return to;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
	public boolean isFlagFavorite() {
		return flagFavorite;
	}
	public void setFlagFavorite(boolean flagFavorite) {
		this.flagFavorite = flagFavorite;
	}

	public boolean isFlagRead() {
		return flagRead;
	}

	public void setFlagRead(boolean flagRead) {
		this.flagRead = flagRead;
	}

	/**
	 * Writes the same field as setAttach_parts.
	 */
	public void set_attach_parts(Part[] parts) 
	{       
		this.attach_parts= parts;
	}
	
	public Part[] get_attach_parts()
	{
		return attach_parts;
	}
	// keeps only the last path segment of an attachment name
	private static String attachFileName(String name) throws IOException
	{
		if(name != null)
		{
			// Backslashes become slashes first so Windows-style names also reduce to their last
			// segment: "C:\docs\a.pdf" gives "a.pdf".
			name = new File(name.replace('\\', '/')).getName();
		}
		// A null or empty name, ".", or ".." (for example from "dir/..") falls back to a name from
		// File.createTempFile, which also creates that empty file in the temporary directory; an
		// IOException there propagates to the caller.
		if(name == null || name.length() == 0 || name.equals(".") || name.equals(".."))
		{
			name = File.createTempFile("xxx", ".out").getName();
		}
		return name;
	}
	/**
	 * Saves part i of attachpart under downloaddir on external storage and returns the saved
	 * file's absolute path, or null if anything throws, including an out-of-range i or a failed
	 * read.
	 */
	public String attach_down(  Part[]	attachpart, int i	)
	{
        try 
        {
        		String file = attachpart[i].getFileName();
             InputStream attachmentContent =  attachpart[i].getInputStream();
          file = attachFileName(file);
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/downloaddir");
            // The result of mkdirs is not checked, so a failure to create the folder only shows up
            // when the output stream is opened.
            dir.mkdirs();
               File f= new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/downloaddir", file );
               // on a name clash, save into a numbered subdirectory instead
               int k=0;
               // Each clash tries a new subdirectory named after the file plus a counter starting
               // at 0: if downloaddir/a.pdf exists, downloaddir/a.pdf0/a.pdf is tried, then
               // a.pdf1/a.pdf, so an existing file is never overwritten.
               while(f.exists() )
               {
            	   dir = new File( Environment.getExternalStorageDirectory().getAbsolutePath()+"/downloaddir/"+file+k);
                   dir.mkdirs();
            	   f= new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/downloaddir/"+file+k, file );
            	   
            	   k++;
               }

               BufferedOutputStream bufferOUT =  new BufferedOutputStream(
                       new FileOutputStream(f));
               BufferedInputStream  bufferIN = new BufferedInputStream(attachmentContent);
               int valor = -1;
               // Copies one byte per read call; the buffered wrappers keep this from becoming one
               // system call per byte.
               while((valor = bufferIN.read()) != -1)
               {
                          bufferOUT.write(valor); 
               }       
               
              
              bufferOUT.flush();
              bufferOUT.close();
              bufferIN.close();
              return f.getAbsolutePath();
        }
       catch (Exception e) 
       {
    	   Log.i("DOWN ATTACH", "ERROR WHILE GET ATTACHMENT"+e);
    	   return null;
       } 
	}

	/**
	 * Performs the same save as attach_down but without the clash loop, so a file of the same name
	 * in downloaddir is overwritten; errors are only logged and no path is returned.
	 */
	public void attach_voice_down(  Part[]	attachpart, int i	)
	{
		try 
        {
        		String file = attachpart[i].getFileName();
             InputStream attachmentContent =  attachpart[i].getInputStream();
           file = attachFileName(file);
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/downloaddir");
            dir.mkdirs();
               File f= new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/downloaddir", file );
              
               BufferedOutputStream bufferOUT =  new BufferedOutputStream(
                       new FileOutputStream(f));
               BufferedInputStream  bufferIN = new BufferedInputStream(attachmentContent);
               int valor = -1;
               while((valor = bufferIN.read()) != -1)
               {
                          bufferOUT.write(valor); 
               }       
              bufferOUT.flush();
              bufferOUT.close();
              bufferIN.close();
        }
       catch (Exception e) 
       {
    	   Log.i("DOWN ATTACH", "ERROR WHILE GET ATTACHMENT VOICE"+e);
    	  
       }
	}
}
