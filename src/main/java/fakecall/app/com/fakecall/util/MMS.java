/*
 * Builds one MMS as a chain of provider inserts. The message row comes first, and the id from its
 * returned uri ties the address row and both part rows to it. The image bytes go in last, streamed
 * into the image part's own uri. A failed message insert stops everything, while a failure later
 * on leaves the rows already written in place.
 */
package fakecall.app.com.fakecall.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an MMS into the phone's message store: the message row in the given box, the sender's
 * address, a text part and a PNG image part.
 */
public class MMS {
    private static final Uri CONTENT_URI = Uri.parse("content://mms");
    private static final int TYPE_ADDRESS_FROM = 137;
    private static final int CHARSET_UTF8 = 106;
    private static final int MESSAGE_TYPE_RETRIEVE_CONF = 132;

    public static void insert(Context context, String number, String read, long date, String subject,
                             String text, int box, byte[] png) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // date arrives in milliseconds and is stored in seconds, so 123456 becomes 123 by integer
        // division.
        values.put("date", date / 1000);
        // read and seen take the same value, so the message is marked read and seen together or
        // neither.
        values.put("read", read);
        values.put("seen", read);
        values.put("sub", subject);
        values.put("msg_box", box);
        values.put("m_type", MESSAGE_TYPE_RETRIEVE_CONF);
        values.put("ct_t", "application/vnd.wap.multipart.related");
        Uri uriMessage = resolver.insert(CONTENT_URI, values);
        if (uriMessage == null) {
            return;
        }
        // The new row's id is the last path segment of the returned uri; a uri ending in /42 gives
        // 42.
        String id = uriMessage.getLastPathSegment();

        ContentValues address = new ContentValues();
        address.put("msg_id", id);
        address.put("address", number);
        address.put("type", TYPE_ADDRESS_FROM);
        address.put("charset", CHARSET_UTF8);
        resolver.insert(Uri.parse("content://mms/" + id + "/addr"), address);

        Uri uriPart = Uri.parse("content://mms/" + id + "/part");
        ContentValues textPart = new ContentValues();
        textPart.put("mid", id);
        textPart.put("ct", "text/plain");
        textPart.put("chset", CHARSET_UTF8);
        textPart.put("cid", "<text>");
        textPart.put("text", text);
        resolver.insert(uriPart, textPart);

        ContentValues imagePart = new ContentValues();
        imagePart.put("mid", id);
        imagePart.put("ct", "image/png");
        imagePart.put("cid", "<image>");
        imagePart.put("name", "image.png");
        Uri uriImage = resolver.insert(uriPart, imagePart);
        // The image row has to exist before its bytes can be written through openOutputStream on
        // its uri.
        if (uriImage != null) {
            try {
                OutputStream os = resolver.openOutputStream(uriImage);
                os.write(png);
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
