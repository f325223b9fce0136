/*
 * Turns JavaMail messages into OneMail objects for the list screen, and changes flags on the
 * server copies. convert2 walks the array from its end and builds each mail with get1mail, which
 * fills the shared field om; handleMultipart and handlepart write body, attachment parts and
 * encrypt/voice flags into that same om, so they only make sense while get1mail is running. The
 * flag setters take an array index and report success as a boolean. The download methods rebuild a
 * mail with get1mail and save one of its attachment parts.
 */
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

import org.apache.commons.codec.net.QuotedPrintableCodec;

import uit.mmt02.doituong.OneMail;

public class ConvertMessageToList {
	/**
	 * Mail currently being built; each get1mail call replaces it, and the part handlers write into
	 * whichever object it holds at that moment.
	 */
	OneMail om;
	String tag = "convertLog";
	Boolean flag_plaintext = false;
	XuLyChuoi xlchuoi = new XuLyChuoi();

	/**
	 * Returns false when setFlag fails, including when i is outside the array, because every
	 * exception is caught here.
	 */
	public boolean unread_to_read(Message[] mes, int i) {
		boolean flag = true;

		try {
			mes[i].setFlag(Flags.Flag.SEEN, true);
			Log.v(tag, "thu da read " + i);
		} catch (Exception e) {
			Log.v(tag, "loi unread to read" + e.toString());
			flag = false;
		}
		return flag;
	}

	/**
	 * Only marks the message; nothing is removed until close_folder runs.
	 */
	public boolean delete_message(Message[] mes, int i) {
		boolean flag = true;
		try {
			mes[i].setFlag(Flags.Flag.DELETED, true);
			Log.v(tag, "delete thanh cong mail " + i);
		} catch (Exception e) {
			Log.v(tag, "loi set favorite" + e.toString());
			flag = false;
		}
		return flag;
	}

	// the server removes the mail marked deleted when their folder closes
	public boolean close_folder(Message[] mes) {
		boolean flag = true;
		try {
			// Uses the folder of the first message, so all messages are expected to share one
			// folder; an empty array throws, which is caught and gives false.
			mes[0].getFolder().close(true);
		} catch (Exception e) {
			Log.v(tag, "loi close folder" + e.toString());
			flag = false;
		}
		return flag;
	}

	public boolean set_favorite_true(Message[] mes, int i) {
		boolean flag = true;
		try {
			mes[i].setFlag(Flags.Flag.FLAGGED, true);
			Log.v(tag, "gan favorite is TRUE " + i);
		} catch (Exception e) {
			Log.v(tag, "loi set favorite" + e.toString());
			flag = false;
		}
		return flag;
	}

	public boolean set_favorite_false(Message[] mes, int i) {
		// Unlike the other setters, the result starts false and becomes true only after setFlag
		// returns, which gives the same outcome.
		boolean flag = false;
		try {
			mes[i].setFlag(Flags.Flag.FLAGGED, false);
			Log.v(tag, "gan favorite is FALSE " + i);
			flag = true;
		} catch (Exception e) {
			Log.v(tag, "loi set favorite" + e.toString());
		}
		return flag;
	}

	public List<OneMail> convert2(Message[] mess) {
		List<OneMail> list = new ArrayList<OneMail>();
		int n = mess.length;
		// lay length de lay mail moi

		OneMail om1;
		int i = n - 1;
		// Takes at most the last five indexes, newest first. With n=10, i runs 9..5; with n=3, i
		// runs 2..-2 and the negative values are skipped by the check below, giving three mails.
		while (i > n - 6) {
			if (i >= 0) {
				try {
					om1 = get1mail(mess, i);
					list.add(om1);
				} catch (Exception e) {
					Log.i(tag, "loi conver 2");
					// On a failure, returns the mails collected so far instead of skipping the bad
					// one.
					return list;
				}

			}
			i--;
		}

		return list;
	}

	public OneMail get1mail(Message[] mess, int i) {
		om = new OneMail();

		try {
			Log.v(tag, "thu thu " + i + "co sub : "
					+ mess[i].getSubject());

			// Numbers mails from the end of the array: with 10 messages, index 9 gets id 1 and
			// index 5 gets id 5.
			om.setId(mess.length - i);

			// them to:
			List<String> toAddresses = new ArrayList<String>();
			Address[] recipients = mess[i]
					.getRecipients(Message.RecipientType.TO);
			// getRecipients gives null when there is no TO header, so an empty array is used in
			// that case.
			for (Address address : recipients == null ? new Address[0] : recipients) {
				toAddresses.add(address.toString());
			}
			om.setRecipients(toAddresses);

			// hanh dong tren message
			Message m = mess[i];
			Flags flag = m.getFlags();
			Flags.Flag[] fl = flag.getSystemFlags();
			// The read flag is only ever set to true, and only when SEEN is among the system
			// flags; the else branch logs once for every other flag.
			for (int i2 = 0; i2 < fl.length; i2++) {

				if (fl[i2] == Flags.Flag.FLAGGED) {
					Log.v(tag, "co gan sao");
					om.setFlagFavorite(true);
				}
				if (fl[i2] == Flags.Flag.SEEN) {
					Log.v(tag, "thu doc roi1" + i);
					om.setFlagRead(true);
				} else {
					Log.v(tag, "thu chua read" + i);
				}
				if (fl[i2] == Flags.Flag.RECENT) {
					Log.v(tag, "thu recent");
				}
				if (fl[i2] == Flags.Flag.ANSWERED) {
					Log.v(tag, "thu answered");
				}

			}
			// ngay gui
			try {
				// A missing sent date throws here; that is caught just below and the date is left
				// unset, so the rest of the mail is still read.
				String datesend = mess[i].getSentDate().toLocaleString();
				if (datesend.length() > 0) {
					Log.v(tag, "get duoc ngay" + datesend);
					om.setDateSend(datesend);
				} else {
					Log.v(tag, "chua get dc ngay");
					om.setDateSend("00h:00phuy");
				}

			} catch (Exception e) {
				Log.v(tag, "Loi Get date send" + e.toString());
			}
			// sub

			om.setSub(mess[i].getSubject());
			// from:
			om.setFrom(mess[i].getFrom()[0].toString());
			// body

			Object content = mess[i].getContent();
			// A multipart message is split into body and attachments; any other message is treated
			// as a single part.
			if (content instanceof Multipart) {
				handleMultipart((Multipart) content);
			} else {
				handlepart(mess[i]);
			}

			// split yields two or more pieces only when a marker is followed by at least one
			// character: "AES@x" gives ["", "x"], while a trailing "xAES@" gives one piece. This
			// can turn the flag on even after handlepart set it to false.
			if ((om.getBody().split("AES@").length >= 2)
					|| (om.getBody().split("DES@").length >= 2)
					|| (om.getBody().split("3DES@").length >= 2)) {
				om.setFlagEncrypt(true);
			}

			Log.v(tag,
					"########################################################################");

		} catch (Exception e) {
			Log.i(tag, "ERR get1mail " + e.toString());
		}
		return om;
	}

	/**
	 * Parts with no disposition are treated as body text; parts marked attachment are collected,
	 * and any other disposition (such as inline) is ignored. Each body part goes through
	 * handlepart, so a later text part replaces the body set by an earlier one.
	 */
	public void handleMultipart(Multipart content) throws Exception {
		Boolean flag_attachment = false;
		String[] attach_names = new String[content.getCount()];
		Part[] parts = new Part[content.getCount()];
		int count_attch = 0;
		for (int j = 0; j < content.getCount(); j++) {
			Part part = content.getBodyPart(j);
			if (part.getDisposition() == null) {
				handlepart(part);
			} else {
				if (part.getDisposition().equalsIgnoreCase(
						Part.ATTACHMENT)) {
					parts[count_attch] = part;
					attach_names[count_attch] = parts[count_attch].getFileName();
					count_attch++;
				}
			}
		}
		// set flag
		if (count_attch != 0) {
			flag_attachment = true;
			// The arrays were sized for every part, so they are cut to the attachments found: 3
			// parts with 1 body and 2 attachments leave arrays of length 2.
			parts = Arrays.copyOf(parts, count_attch);
			attach_names = Arrays.copyOf(attach_names, count_attch);
			om.set_attach_parts(parts);
			// set name file attachment
			om.setAttach_names(attach_names);
			
			//xem co file ma hoa hay ko
			XuLyChuoi xlchuoi = new XuLyChuoi();
			// A null file name makes both checks catch their exception and return false, so such
			// an attachment sets neither flag.
			for (String s : attach_names){
				Log.v(tag, "att name:" + s);
				if (xlchuoi.check_file_encrypt(s)) {
					om.setFlagEncrypt(true);
				}
				if (xlchuoi.check_voice(s)) {
					om.setFlagVoice(true);
				}
			}
		}
		// Set after the loop, so a mail without attachments is explicitly marked false.
		om.setFlagAttach(flag_attachment);
	}

	/**
	 * Only a part without disposition whose content type starts with text/plain or
	 * multipart/alternative sets the body and encrypt flag; any other part leaves om unchanged.
	 * All exceptions are caught inside, so nothing reaches the declared throws.
	 */
	public void handlepart(Part part) throws Exception {
		try {
			String disposition = part.getDisposition();
			String contenttype = part.getContentType();
			String messbody = "";
			if (disposition == null) {
				// The length check keeps substring from throwing on short content types.
				if ((contenttype.length() >= 10)
						&& (contenttype.toLowerCase().substring(0, 10)
								.equals("text/plain"))) {
					BufferedReader bf = new BufferedReader(
							new InputStreamReader(part.getInputStream()));
					String read;
					while ((read = bf.readLine()) != null) {
						// Lines are rejoined with "\n", so the body always ends with a newline and
						// CRLF endings become LF.
						messbody += read + "\n";
					}
					bf.close();
					om.setBody(messbody);
					// Unlike get1mail's marker check, this sets the flag both ways, so only a full
					// marker pair with its end tag counts.
					if (xlchuoi.check_encrypt(messbody) || xlchuoi.check_sign(messbody)) {
						om.setFlagEncrypt(true);
					} else {
						om.setFlagEncrypt(false);
					}
					return;
				}
				// NEU CO DAU TRANG CAN LOGIC LOC LAY NOI DUNG KO TACH
				// '\n','\r'
				if ((contenttype.length() >= 21)
						&& (contenttype.toLowerCase().substring(0, 21)
								.equals("multipart/alternative"))) {
					Boolean flag_content_encode_base64 = false;
					Boolean flag_content_endcode_quotedPrintable = false;
					int i = 0;
					BufferedReader bf = new BufferedReader(
							new InputStreamReader(part.getInputStream()));
					String read, dongdau = "";
					while ((read = bf.readLine()) != null) {
						// dong dau la boundary, dong thu 3 la Content-Transfer-Encoding
						if (i == 0) {
							dongdau = read;
						} else if (i == 2) {
							if (read.equalsIgnoreCase("Content-Transfer-Encoding: base64")) {
								flag_content_encode_base64 = true;
							}
							else if (read.equalsIgnoreCase("Content-Transfer-Encoding: quoted-printable")){
								flag_content_endcode_quotedPrintable = true;
							}
						} else if (i > 2) {
							if (read.equals(dongdau)) {
								break;
							}
							messbody += read + "\n";
						}
						i++;
					}
					if (flag_content_encode_base64) {
						// Base64 DEFAULT decoding is given the collected text, including the
						// newlines added while reading, and the decoded bytes are read as UTF-8.
						byte[] bytes = Base64.decode(messbody, Base64.DEFAULT);
						messbody = new String(bytes, "UTF-8");
					}
					if (flag_content_endcode_quotedPrintable){
						messbody = (new QuotedPrintableCodec("UTF-8").decode(messbody,"UTF-8"));
					}
					bf.close();
					om.setBody(messbody);
					if (xlchuoi.check_encrypt(messbody) || xlchuoi.check_sign(messbody)) {
						om.setFlagEncrypt(true);
					} else {
						om.setFlagEncrypt(false);
					}
					return;
				}
			}
		} catch (Exception e) {
			Log.i(tag, "Error handlepart " + e.toString());
		}
	}

	/**
	 * Calls get1mail again to rebuild the attachment parts, which also replaces om. p_att indexes
	 * the trimmed attachment array; the result is the path from attach_down, or null when the mail
	 * has no attachment or any step throws (for example, an index out of range).
	 */
	public String Download_by_name(Message[] mess, int position, int p_att) {
		String path = null;
		try {
			OneMail omG = get1mail(mess, position);
			if (omG.isFlagAttach()) {
				Log.v(tag, omG.getSub());

				Part[] partsG = omG.get_attach_parts();
				Log.i("parts.lengh=", Integer.toString(partsG.length));
				String file_name = partsG[p_att].getFileName();
				path = omG.attach_down(partsG, p_att);
				Log.v(tag, "Down thanh cong" + file_name + "tai vi tri : "
						+ p_att);
			}

		} catch (Exception e) {
			Log.v(tag, "Loi download");
		}
		return path;
	}
	
	/**
	 * Saves every attachment whose name equals namevoice, ignoring case. A null file name throws
	 * and ends the loop through the catch below.
	 */
	public void Download_by_namevoice(Message[] mess, int position, String namevoice) {
		try {
			Log.v(tag, "start download voice....");
			OneMail omG = get1mail(mess, position);
			if (omG.isFlagAttach()) {
				Log.v(tag, omG.getSub());

				Part[] partsG = omG.get_attach_parts();
				Log.i("parts.lengh=", Integer.toString(partsG.length));
				for(int j=0;j<partsG.length;j++){
					String file_name = partsG[j].getFileName();
					if(file_name.equalsIgnoreCase(namevoice)){
						omG.attach_voice_down(partsG, j);
					}
				}
				Log.v(tag, "Down thanh cong" + namevoice);
			}
			Log.v(tag, "finish downloading attach...");

		} catch (Exception e) {
			Log.v(tag, "Loi download");
		}
	}
}
