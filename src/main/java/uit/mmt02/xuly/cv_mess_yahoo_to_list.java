package uit.mmt02.xuly;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;

import uit.mmt02.doituong.OneMail;

public class cv_mess_yahoo_to_list {

	OneMail om ;
	String tag = "convertLog_yahoo";
	Boolean flag_plaintext = false;

	// convert convert
	public List<OneMail> convert2(Message[] mess) {
		
		List<OneMail> list_out = new ArrayList<OneMail>();
		
		int count = mess.length;
		for (int i = count - 1; i > ((count-1) - 5); i--) {
		
			if(i<0)
				break;
			
			try {
				
				OneMail om = get1mail(mess, i);
				list_out.add(om);
				
			} catch (Exception e) {
				Log.i(tag, "loi conver 2");
				break;
			}
		}
		
		return list_out;
	}
	
	//ham lay ve 1 mail
	public OneMail get1mail(Message[] mess, int i)
	{
		
		om = new OneMail();
		
		try {
			
			Log.v(tag, "thu thu "+i+"co sub : "
					+ mess[i].getSubject());
			//id
			om.setId(mess.length - i);
			//nguoi nhan
			List<String> tp = new ArrayList<String>();
			Address[] to = mess[i].getRecipients(Message.RecipientType.TO);
			for (Address adr : to == null ? new Address[0] : to)
				tp.add(adr.toString());
			om.setRecipients(tp);
			
			/**
			 * check dong bo flag
			 */
			if(mess[i].isSet(Flags.Flag.FLAGGED))
			{
				om.setFlagFavorite(true);
				Log.i("FLAGs = ", "Marked");
			}
			
			//get flags
			Flags fl = mess[i].getFlags();
			Flags.Flag[] fs = fl.getSystemFlags();
			for(int ii=0; ii<fs.length; ii++)
			{
				//check 01 xem mail do la co doc chua, dau sao chua
				if(fs[ii] == Flags.Flag.FLAGGED)
				{
					Log.v(tag, "co gan sao");
					om.setFlagFavorite(true);
				}
				
				if(fs[ii] == Flags.Flag.SEEN)
				{
					Log.v(tag, "thu doc roi1");
					om.setFlagRead(true);
				}
				
				if(fs[ii]==Flags.Flag.RECENT)
					Log.v(tag, "thu recent");
				
				if(fs[ii]==Flags.Flag.ANSWERED)
					Log.v(tag, "thu answered");
			}
			
			try {
				
					String datesend = mess[i].getSentDate().toLocaleString();

					if (datesend.length() > 0) {
						Log.v(tag, "get duoc ngay"+datesend);
						om.setDateSend(datesend);
					} else {
						Log.v(tag, "chua get dc ngay");
						om.setDateSend("00h:00phuy");
					}

				} catch (Exception e) {
					Log.v(tag, "Loi Get date send"+e.toString());
				}
			
			//chu de
			om.setSub(mess[i].getSubject());
			om.setFrom(mess[i].getFrom()[0].toString());

			// lay ra phan noi dung
			Object o = mess[i].getContent();

			// neu thuoc lop multipart
			if (o instanceof Multipart) {
				Multipart mp = (Multipart) o;
				handleMultipart(mp);
			}
			else
			{
				Part p = mess[i];
				handlepart(p);
			}
			
			String[] split_key = om.getBody().split("AES@");
			if (split_key.length >= 2) {
				om.setFlagEncrypt(true);
			}
			else if ((om.getBody().split("DES@")).length>=2) {
				om.setFlagEncrypt(true);
			}
			else if((om.getBody().split("3DES@")).length>=2)
			{
				om.setFlagEncrypt(true);
			}
			
			
		} catch (Exception e) {
			Log.i(tag, "Loi lay 1 Yahoo mail");

		}
		
		return om ;
	}

	
	//ham xu ly ngay voi Multipart neu nhu o tren no khong tu tach ra voi cac lop con cua no
	public void handleMultipart(Multipart mp) throws Exception 
	{
		//neu thu cho thuoc Class Multipart
		String[] attach_names = new String[mp.getCount()];
		Boolean flag_attachment = false;
		Part[] part_attach = new Part[mp.getCount()];
		
		//dem so file attac
		int dem = 0;
		
		for (int i = 0; i < mp.getCount(); i++) {
			Part p = mp.getBodyPart(i);
			
			if (p.getDisposition() == null) {
				
				handlepart(p);
				
			} else if (p.getDisposition().equalsIgnoreCase(Part.ATTACHMENT)) {//xac dinh part la attachment
				part_attach[dem] = p;
				attach_names[dem] = part_attach[dem].getFileName();//lay ra ten cua tep dinh kem
				dem++;
			}
		}
		
		if(dem!=0){ // neu ton tai file dinh kem 
			part_attach = Arrays.copyOf(part_attach, dem);
			attach_names = Arrays.copyOf(attach_names, dem);
			om.set_attach_parts(part_attach);
			flag_attachment = true;
			om.setAttach_names(attach_names);
			
			XuLyChuoi xlstr = new XuLyChuoi();
			
			
			for (String ten_tep : attach_names) {
				Log.v(tag, "att name:" + ten_tep);
				
				//kiem tra main cua object la ma hoa hay khong
				if (xlstr.check_file_encrypt(ten_tep)) {
					om.setFlagEncrypt(true);
				}
				
				//check flag voice
				if(!om.isFlagVoice())
				{
					om.setFlagVoice(xlstr.check_voice(ten_tep));
				}
				
				
			}
			
			
			
		}
		
		
	    om.setFlagAttach(flag_attachment);
	}
	
	
	//ham lay noi dung body cua Part
	public void handlepart(Part p) throws Exception 
	{

		XuLyChuoi xlstr = new XuLyChuoi();

		try {
			// kiem tra xem type la gi?
			String da = p.getDisposition();
			String kt = p.getContentType();

			// cac ket qua hien thi
			String body = "";
			String tmp = "";

			// neu null (khong co file dinh kem)
			if (da == null) {
				// Date da cho truong hop co dinh dang text/plain
				if (kt.length() >= 10
						&& kt.toLowerCase().substring(0, 10)
								.equals("text/plain")) {// la
					// text/plain

					BufferedReader bf = new BufferedReader(
							new InputStreamReader(p.getInputStream()));

					while ((tmp = bf.readLine()) != null) {
						
						body += tmp + "\n";
						
					}


					om.setBody(body);

					/**
					 * thong tin chen trong noi dung thong diep
					 */
					if (xlstr.check_encrypt(body)
							|| xlstr.check_sign(body)) { // neu
						// chua
						// khoa
						// trong
						// body
						om.setFlagEncrypt(true);

					} else
						om.setFlagEncrypt(false);

					return;
				}
				// neu kieu la multipart/alternative
				else if (kt.length() >= 21
						&& kt.toLowerCase().substring(0, 21)
								.equals("multipart/alternative")) {
					//get kieu ma hoa
					Boolean flag_content_encode_base64 = false;
					Boolean flag_content_endcode_quotedPrintable = false;
					
					
					//d dem so dong, 'bdau' giu dong ngan cach
					int d=0;
					String bdau="";
					BufferedReader bf = new BufferedReader(new InputStreamReader(
							p.getInputStream()));
					tmp = bf.readLine();
					
					while (tmp != null) {
						
						if(d==0)
							bdau=tmp;
						
						else
						{
							if(d==2)
							{	
								//get xem co phai dang base64
								if(tmp.equalsIgnoreCase("Content-Transfer-Encoding: base64"))
								{
									flag_content_encode_base64 = true;
								}
								//get xem co phai dang quoted pritable
								else if(tmp.equalsIgnoreCase("Content-Transfer-Encoding: quoted-printable"))
								{
									flag_content_endcode_quotedPrintable = true;
								}
							}
							//cac dong sau la noi dung
							else if(d>2)
							{
								if(tmp.equals(bdau))
									break;
								else
									body += tmp + "\n";
							}
						}
						d++;
						tmp = bf.readLine();
						
					}

					//---- process base64 ----
					if(flag_content_encode_base64)
					{
						//xu ly voi thong dang la encode base64
						byte[] decodeValue = Base64.decode(body, Base64.DEFAULT);
						body = new String(decodeValue, "UTF-8");
						Log.i("DECODE64","OK");
					}
					//---- end ----
					
					//---- process quoted printtable
					if(flag_content_endcode_quotedPrintable)
					{
						//xu ly voi thong dang la encode quoted-printable
						org.apache.commons.codec.net.QuotedPrintableCodec qp = 
								new org.apache.commons.codec.net.QuotedPrintableCodec("UTF-8");
						body = qp.decode(body, "UTF-8");
						Log.i("DECODE QUOTED PRINT",body);
					}
					//---- end ----

					om.setBody(body);
					/**
					 * add thong tin chen trong noi dung thong diep
					 */
					if (xlstr.check_encrypt(body)
							|| xlstr.check_sign(body)) { // neu
						// chua
						// khoa
						// trong
						// body
						om.setFlagEncrypt(true);

					} else
						om.setFlagEncrypt(false);
					return;
				}

			}
		}

		catch (Exception e) {
			Log.i("yahoo", "Error");
		}
	}
}
