/*
 * Provides static helpers that place the recorder's files under one folder on external storage,
 * keep the media index in step with those files, and store markers and speech segments on disk.
 * Markers use length-prefixed big-endian framing built from the byte helpers; speech segments use
 * one text line each. Other helpers cover sharing and intents, locale switching, rating
 * preferences, argument checks, text formatting, and helpers for Netty promises, gRPC status and
 * HTTP message text. Many helpers read App.appContext, which initAppContext sets on its first call
 * with a non-null context, so that call must come before them. The only other shared state is the
 * cached deviceId, which getDeviceId fills on first use.
 */
package app.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.PathMeasure;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.LocaleList;
import android.os.Parcel;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.TypedValue;
import android.util.Xml;
import android.view.InflateException;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.data.edit.Marker;
import app.data.sign.SpeechSegment;
import app.feedback.FeedbackManager;
import app.language.LanguageManager;
import app.media.wave.AppPrefs;
import app.media.wave.GalleryScanListener;

import com.bumptech.glide.load.ImageHeaderParser;
import com.google.common.base.Preconditions;
import com.jkeasyvoice.recorder.R;
import com.welnedor.common.ConfigKeystore;
import com.solvavan.superrecorder.App;

import io.grpc.netty.shaded.io.netty.buffer.ByteBuf;
import io.grpc.netty.shaded.io.netty.buffer.ByteBufUtil;
import io.grpc.netty.shaded.io.netty.handler.codec.HeadersUtils;
import io.grpc.netty.shaded.io.netty.handler.codec.http.FullHttpMessage;
import io.grpc.netty.shaded.io.netty.handler.codec.http.HttpHeaders;
import io.grpc.netty.shaded.io.netty.handler.codec.http.HttpMessage;
import io.grpc.netty.shaded.io.netty.handler.codec.http.HttpRequest;
import io.grpc.netty.shaded.io.netty.handler.codec.http.HttpResponse;
import io.grpc.netty.shaded.io.netty.util.AsciiString;
import io.grpc.netty.shaded.io.netty.util.CharsetUtil;
import io.grpc.netty.shaded.io.netty.util.concurrent.Promise;
import io.grpc.netty.shaded.io.netty.util.internal.StringUtil;
import io.grpc.netty.shaded.io.netty.util.internal.logging.InternalLogger;
import io.grpc.netty.shaded.io.netty.util.internal.shaded.org.jctools.queues.IndexedQueueSizeUtil;
import io.grpc.netty.shaded.io.netty.util.internal.shaded.org.jctools.util.UnsafeRefArrayAccess;
import io.grpc.Status;
import io.grpc.netty.shaded.io.netty.channel.epoll.Native;
import io.grpc.netty.shaded.io.netty.handler.codec.base64.Base64Dialect;
import io.opencensus.trace.Span;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.lang.reflect.AccessibleObject;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeoutException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLParameters;

import kotlin.Result;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppUtils {
    /**
     * Null until getDeviceId first runs. After that it holds the persisted id, and later calls
     * return it without reading preferences again.
     */
    public static String deviceId;
    public static Throwable alpnError;

    /**
     * Shown with Toast.LENGTH_LONG through App.appContext, so initAppContext must have run. Like
     * any Toast call, it needs a thread with a Looper, normally the main thread.
     */
    public static void showToast(CharSequence msg) {
        Toast.makeText(App.appContext,msg,Toast.LENGTH_LONG).show();
    }

    public static void showToastRes(int stringId) {
        Toast.makeText(App.appContext,stringId,Toast.LENGTH_LONG).show();
    }

    /**
     * Resolved through App.appContext rather than a caller's context, so the text follows that
     * context's current configuration.
     */
    public static String getStringRes(int stringId) {
        return App.appContext.getString(stringId);
    }

    /**
     * Integer division splits the milliseconds into hours, minutes and seconds and drops any
     * leftover milliseconds. Example: 3 725 000 ms gives s = 3725, sec = 5, min = 62, m = 2, hour
     * = 1, so the result is "01:02:05". Hours are not capped, so 100 hours or more print three
     * digits.
     */
    public static String formatTime(long time) {
        int s = (int) (time / 1000);
        int sec = s % 60;
        int min = s / 60;
        int m = min % 60;
        int hour = min / 60;
        StringBuilder ret = new StringBuilder();
        ret.append(hour < 10 ? "0" : "").append(hour).append(m < 10 ? ":0" : ":").append(m);
        ret.append(sec < 10 ? ":0" : ":").append(sec);
        return ret.toString();
    }

    /**
     * Uses the same split as formatTime but leaves out the hour field when it is zero. For
     * example, 65 000 ms gives "01:05" and 3 725 000 ms gives "01:02:05". Minutes are padded to
     * two digits in both forms.
     */
    public static String formatDuration(long time){
        int s = (int) (time / 1000);
        int sec = s % 60;
        int min = s / 60;
        int m = min % 60;
        int hour = min / 60;
        StringBuilder ret = new StringBuilder();
        if(hour == 0){
            ret.append("");
        }else {
            if (hour < 10) {
                ret.append("0");
            }
            ret.append(hour).append(":");
        }
        ret.append(m >= 10 ? "" : "0").append(m);
        ret.append(sec < 10 ? ":0" : ":").append(sec);
        return ret.toString();
    }

    /**
     * Delegates to the platform Formatter with App.appContext, so the unit text follows that
     * context's locale.
     */
    public static String formatFileSize(long fileSize) {
        return Formatter.formatFileSize(App.appContext,fileSize);
    }

    /**
     * The root folder itself is not created here. Each helper below creates only the subfolder it
     * needs.
     */
    public static File getRecorderRoot() {
        return new File(Environment.getExternalStorageDirectory(), "super_recorder/");
    }

    /**
     * The result of mkdirs is ignored, so the returned folder may still be missing when creation
     * fails. Callers that must know use getPointsFile or getTextFile, which return null in that
     * case.
     */
    public static File getRecorderDir() {
        File dir =  new File(getRecorderRoot(),"recorder/");
        if(!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Same folder handling as getDbFile, but returns the absolute path as a string.
     */
    public static String getDbPath(String name) {
        File dir = new File(getRecorderRoot(), "db/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name).getAbsolutePath();
    }

    /**
     * Only the log/err parent folder is created. The log file itself is left for the writer to
     * create.
     */
    public static File getErrorLogFile() {
        File ret = new File(getRecorderRoot(), "log/err/last.log");
        File parent = ret.getParentFile();
        if(!parent.exists()) {
            parent.mkdirs();
        }
        return ret;
    }

    public static File getDbFile(String name) {
        File dir = new File(getRecorderRoot(), "db/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name);
    }

    /**
     * mkdirs is tried a second time when the first try fails. The method returns null only when
     * both tries fail.
     */
    public static File getWrtFile() {
        File dir = new File(getRecorderRoot(), "db/");
        if (!dir.exists()) {
            if(!dir.mkdirs() && !dir.mkdirs()) {
                return null;
            }
        }
        return new File(dir, "wrt");
    }

    /**
     * The sidecar name is the audio file's name plus ".points". It is placed in recorder/ whatever
     * folder the audio file is in, so two audio files with the same name in different folders
     * share one sidecar. listAudioPaths leaves these sidecars out.
     */
    public static File getPointsFile(File file) {
        File dir =  new File(getRecorderRoot(),"recorder/");
        if(!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, file.getName() + ".points");
    }

    /**
     * Same placement rule as getPointsFile, with the ".text" suffix.
     */
    public static File getTextFile(File file) {
        File dir =  new File(getRecorderRoot(),"recorder/");
        if(!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, file.getName() + ".text");
    }

    /**
     * Returns null for a null path, a non-directory, or a folder that cannot be listed. An empty
     * folder gives an empty array. Subfolders are skipped without recursion, so the ".nomedia"
     * folder that hideMedia creates is never listed.
     */
    public static String[] listAudioPaths(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return null;
        }
        String[] fileNames = dir.list();
        if (fileNames == null) {
            return null;
        }
        List<String> valid = new ArrayList<>();
        for (String name : fileNames) {
            File f = new File(dir, name);
            if (f.isFile()) {
                String lName = name.toLowerCase();
                // The suffix test ignores case, so "A.TEXT" is excluded as well.
                if (!lName.endsWith(".text") && !lName.endsWith(".points")) {
                    valid.add(f.getAbsolutePath());
                }
            }
        }
        return valid.toArray(new String[valid.size()]);
    }

    /**
     * Builds one "?" placeholder per path, so the paths are bound as selection arguments and not
     * pasted into the SQL text. For three paths the clause reads "_data IN (?,?,?)".
     */
    public static void removeMediaEntries(Context context, String... paths) {
        StringBuilder where = new StringBuilder();
        where.append(MediaStore.MediaColumns.DATA).append(" IN (");
        int size = paths.length;
        for (int i = 0; i < size; i++) {
            where.append("?");
            // A comma goes between placeholders, never after the last one.
            if (i < size - 1) {
                where.append(",");
            }
        }
        where.append(")");
        int res = context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                where.toString(), paths);
        System.out.println("XR_UpdateGallery delete res:" + res);
        // The paths are passed to scanFiles only when the delete removed at least one row.
        if (res > 0) {
            scanFiles(context, paths);
        }
    }

    /**
     * Returns at once for null or empty input. Null MIME types let the scanner infer each type.
     * The scan is asynchronous, and completion is reported to a new GalleryScanListener.
     */
    public static void scanFiles(Context context, String... paths) {
        if (paths == null || paths.length == 0) {
            return;
        }
        for (String path : paths) {
            System.out.println("XR_UpdateGallery start scanFile:" + path);
        }
        MediaScannerConnection.scanFile(context, paths, null,
                new GalleryScanListener());
    }

    /**
     * Inserts one audio row per path using buildAudioValues. Only paths whose insert returned a
     * non-null uri are scanned. If no insert succeeds, scanFiles receives an empty array and does
     * nothing.
     */
    public static void insertMediaEntries(Context context, String... paths) {
        if (paths == null || paths.length == 0) {
            return;
        }
        List<String> valid = new ArrayList<>();
        for (String path : paths) {
            Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    buildAudioValues(path));
            System.out.println("XR_UpdateGallery insert uri:" + uri);
            if (uri != null) {
                valid.add(path);
            }
        }
        scanFiles(context, valid.toArray(new String[valid.size()]));
    }

    /**
     * Adds or removes a ".nomedia" marker in dir, then rescans the audio files listed there.
     * Returns false when dir cannot be listed or when the marker cannot be changed after two
     * tries.
     */
    public static boolean hideMedia(Context context, File dir, boolean hide) {
        String[] paths = listAudioPaths(dir);
        if (paths == null) {
            return false;
        }
        // java.io.File drops the trailing separator, so the marker is a folder named ".nomedia".
        // It is created with mkdirs. It can be removed with delete only while it is empty.
        File noMediaFile = new File(dir, ".nomedia/");
        boolean noMediaExist = noMediaFile.exists();
        if (!hide) {
            if (noMediaExist && !noMediaFile.delete() && !noMediaFile.delete()) {
                return false;
            }
        } else if (!noMediaExist && !noMediaFile.mkdirs() && !noMediaFile.mkdirs()) {
            return false;
        }
        scanFiles(context, paths);
        return true;
    }

    /**
     * Handles null. True only for the "content" scheme with the exact authority "media".
     */
    public static boolean isMediaStoreUri(Uri uri) {
        return uri != null && "content".equals(uri.getScheme()) &&
                "media".equals(uri.getAuthority());
    }

    /**
     * The size is read from disk when this is called, so the file should already be fully written.
     * Of the four type flags, only IS_MUSIC is set to true.
     */
    public static ContentValues buildAudioValues(String path) {
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE,"audio/*");
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.Audio.AudioColumns.ALBUM, "recorder");
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, false);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);
        return values;
    }

    /**
     * The file layout is the int 1, then a count, then for each marker a 4-byte big-endian length
     * followed by that marker's marshalled Parcel bytes. A null or empty list deletes the file and
     * returns the result of delete.
     */
    public static boolean writeParcelList(ArrayList<Marker> list, File file, int version) throws IOException {
        if(list == null || list.size() == 0) {
            return file.delete();
        }
        FileOutputStream fos = new FileOutputStream(file);
        // The second header int is the larger of version and the list size. For example, version 3
        // with 5 markers writes 5, and version 9 with 5 markers writes 9. readParcelList hands
        // this value back in header[1].
        int count = Math.max(version, list.size());
        fos.write(intToBytesBE(1));
        fos.write(intToBytesBE(count));
        for(Marker marker : list) {
            // Each marker gets its own Parcel, which is recycled once its bytes are written.
            Parcel parcel = Parcel.obtain();
            marker.writeToParcel(parcel, 0);
            byte[] bytes = parcel.marshall();
            fos.write(intToBytesBE(bytes.length));
            fos.write(bytes);
            parcel.recycle();
        }
        fos.close();
        return true;
    }

    /**
     * header must have room for two ints. It receives the two header ints written by
     * writeParcelList: header[0] gets the first, and header[1] gets the second clamped to at least
     * 0. A missing file, or a header shorter than 8 bytes, yields an empty list with header set to
     * {1, 0}.
     */
    public static ArrayList<Marker> readParcelList(File file,int[] header) throws IOException {
        ArrayList<Marker> markers = new ArrayList<>();
        if(file == null || !file.exists()) {
            header[0] = 1;
            header[1] = 0;
            return markers;
        }
        FileInputStream fis = new FileInputStream(file);
        boolean hasVersion = false;
        byte[] data = new byte[4];
        if(fis.read(data) == 4){
            int version = readIntBE(data);
            if(fis.read(data) == 4){
                int size = readIntBE(data);
                hasVersion = true;
                header[0] = version;
                header[1] = Math.max(0, size);
            }
        }
        if(!hasVersion){
            header[0] = 1;
            header[1] = 0;
            fis.close();
            return markers;
        }

        // The record loop reads a 4-byte length and then that many bytes, and repeats until the
        // stream ends. The count in the header does not limit the loop.
        byte[] size = new byte[4];
        while (fis.read(size) != -1) {
            int s = readIntBE(size);
            byte[] dst = new byte[s];
            int read = fis.read(dst);
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(dst, 0, read);
            // unmarshall leaves the read position at the end of the data. It must be rewound
            // before Marker reads from the Parcel.
            parcel.setDataPosition(0);
            Marker marker = new Marker(parcel);
            markers.add(marker);
            parcel.recycle();
        }
        fis.close();
        return markers;
    }

    /**
     * Most significant byte first. For example, 258 becomes {0, 0, 1, 2}. readIntBE turns it back.
     */
    public static byte[] intToBytesBE(int i) {
        byte[] b = new byte[4];
        b[0] = (byte) ((i>>24) & 0xFF);
        b[1] = (byte) ((i>>16) & 0xFF);
        b[2] = (byte) ((i>>8) & 0xFF);
        b[3] = (byte) (i & 0xFF);
        return b;
    }

    /**
     * Same byte order as intToBytesBE, written into an existing array. The caller must make sure
     * offset through offset+3 are in range. Casting to byte keeps only the low 8 bits of each
     * shift.
     */
    public static void writeIntBE(byte[] b,int offset,int i) {
        b[offset] = (byte) (i>>>24);
        b[offset+ 1] = (byte) (i>>>16);
        b[offset+ 2] = (byte) (i>>>8);
        b[offset+ 3] = (byte) i;
    }

    /**
     * Only the low 24 bits are written, and higher bits are dropped. For example, 0x01020304
     * writes 02 03 04.
     */
    public static void writeMediumBE(byte[] b,int offset, int i) {
        b[offset] = (byte) (i>>>16);
        b[offset+ 1] = (byte) (i>>>8);
        b[offset+ 2] = (byte) i;
    }

    /**
     * Reads an unsigned 24-bit value from 0 to 16 777 215 with no sign extension. For example, FF
     * FF FF gives 16 777 215, not -1.
     */
    public static int readMediumBE(byte[] b,int offset) {
        return ((b[offset] & 0xFF)<<16) | ((b[offset + 1] & 0xFF)<<8) | (b[offset + 2] & 0xFF);
    }

    /**
     * Writes the high 32 bits first, then the low 32 bits, each big-endian. readLongBE reverses
     * this.
     */
    public static void writeLongBE(byte[] b,int offset,long l) {
        int i= (int) (l>>>32);
        b[offset] = (byte) (i>>>24);
        b[offset+ 1] = (byte) (i>>>16);
        b[offset+ 2] = (byte) (i>>>8);
        b[offset+ 3] = (byte) i;
        i=(int) l;
        b[offset+ 4] = (byte) (i>>>24);
        b[offset+ 5] = (byte) (i>>>16);
        b[offset+ 6] = (byte) (i>>>8);
        b[offset+ 7] = (byte) i;
    }

    /**
     * Least significant byte first. For example, 258 becomes {2, 1, 0, 0}. readIntLE reverses
     * this.
     */
    public static void writeIntLE(byte[] b,int offset,int i) {
        b[offset] = (byte) i;
        b[offset+ 1] = (byte) (i>>>8);
        b[offset+ 2] = (byte) (i>>>16);
        b[offset+ 3] = (byte) (i>>>24);
    }

    /**
     * The 24-bit counterpart of writeIntLE. The top 8 bits of i are dropped.
     */
    public static void writeMediumLE(byte[] b,int offset,int i) {
        b[offset] = (byte) i;
        b[offset+ 1] = (byte) (i>>>8);
        b[offset+ 2] = (byte) (i>>>16);
    }

    /**
     * Masking with 0xFF stops each byte from sign-extending before the shift. The combined result
     * is still negative when the first byte is 0x80 or more, so {FF, FF, FF, FF} gives -1.
     */
    public static int readIntBE(byte[] b) {
        return ((b[0] & 0xFF)<<24) | ((b[1] & 0xFF)<<16) | ((b[2] & 0xFF)<<8) |
                (b[3] & 0xFF);

    }

    /**
     * Same as the one-argument form, starting at offset.
     */
    public static int readIntBE(byte[] b,int offset) {
        return ((b[offset] & 0xFF)<<24) | ((b[offset + 1] & 0xFF)<<16) | ((b[offset + 2] & 0xFF)<<8) |
                (b[offset + 3] & 0xFF);

    }

    /**
     * Masking with 0xFFL widens each byte to long before the shift, so shifts of 32 bits or more
     * keep their bits.
     */
    public static long readLongBE(byte[] b,int offset) {
        return ((b[offset] & 0xFFL) << 56L) |
                ((b[offset + 1] & 0xFFL) << 48L) |
                ((b[offset + 2] & 0xFFL) << 40L) |
                ((b[offset + 3] & 0xFFL) << 32L) |
                ((b[offset + 4] & 0xFFL) << 24L) |
                ((b[offset + 5] & 0xFFL) << 16L) |
                ((b[offset + 6] & 0xFFL) << 8L) |
                (b[offset + 7] & 0xFFL);
    }

    /**
     * The mirror of writeIntLE: byte 0 is the lowest byte of the result.
     */
    public static int readIntLE(byte[] b, int offset) {
        return (b[offset] & 0xFF) | ((b[offset + 1] & 0xFF) << 8) |
                ((b[offset + 2] & 0xFF) << 16) |
                ((b[offset + 3] & 0xFF) << 24);
    }

    /**
     * Each text line is passed to SpeechSegment.parse, and lines that parse to null are skipped. A
     * null path or a missing file gives an empty list. An error part way through is printed, and
     * the segments read so far are still returned. The platform default charset is used.
     */
    public static ArrayList<SpeechSegment> readLines(String filePath) {
        ArrayList<SpeechSegment> segments = new ArrayList<>();
        if(filePath == null) {
            return segments;
        }
        File file = new File(filePath);
        if(!file.exists()) {
            return segments;
        }
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try{
            fis = new FileInputStream(file);
            isr = new InputStreamReader(fis);
            br = new BufferedReader(isr);
            String line = null;
            while((line = br.readLine()) != null){
                SpeechSegment segment = SpeechSegment.parse(line);
                if(segment != null) {
                    segments.add(segment);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            try {
                if(fis != null){
                    fis.close();
                }
                if(isr != null){
                    isr.close();
                }
                if(br != null){
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return segments;
    }

    /**
     * Writes one serialized segment per line with the platform line separator, which is the layout
     * readLines reads. append chooses between extending and replacing the file. Returns false for
     * a null file, a null or empty list, or any exception.
     */
    public static boolean writeLines(ArrayList<SpeechSegment> segments,File file,boolean append) {
        if(segments == null || file == null || segments.size() == 0) {
            return false;
        }
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        BufferedWriter bw = null;
        try{
            fos = new FileOutputStream(file, append);
            osw = new OutputStreamWriter(fos);
            bw = new BufferedWriter(osw);
            String line = null;
            for(SpeechSegment segment : segments) {
                line = segment.serialize();
                bw.write(line);
                bw.newLine();
            }
            // This flush is needed. The finally block closes fos before bw, so anything still
            // buffered in bw would otherwise never reach the file.
            bw.flush();
            return true;
        }catch (Exception e){
            return false;
        }finally {
            try {
                if(fos != null){
                    fos.close();
                }
                if(osw != null){
                    osw.close();
                }
                if(bw != null){
                    bw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the duration in milliseconds from the duration metadata key. Returns 0 when the
     * source cannot be opened, when the key is missing (parseLong(null) throws), or when the value
     * is not a number. The retriever is released in every case.
     */
    public static long getAudioDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        }catch (Exception e){
            return 0;
        }finally {
            // release is declared to throw IOException, which is ignored here.
            try { retriever.release(); } catch (IOException ignored) { }
        }
    }

    public static void openMarketPage(Context context, String pkgName, String marketPkg) {
        Uri marketUri = Uri.parse("market://details?id=" + pkgName+"&utm_source=super_recorder");
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        if(marketPkg != null && !marketPkg.trim().isEmpty()) {
            marketIntent.setPackage(marketPkg);
        }
        try {
            context.startActivity(marketIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void shareText(Activity activity, String title, String content) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The subject extra is added only when a title is given. The text extra is always added.
        if (title != null) {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        // Failures to start the chooser are not caught here and reach the caller.
        activity.startActivity(Intent.createChooser(shareIntent, getStringRes(R.string.share_to)));
    }

    public static boolean isActivityFinishing(Activity activity) {
        // A null activity counts as finishing, so callers can skip UI work with one check.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean sendEmail(Activity activity) {
        try {
            Intent i = new Intent(Intent.ACTION_SENDTO);
            // The mailto address comes from the R.string.email resource. Returns false when no
            // activity can be started.
            i.setData(Uri.parse("mailto:" + getStringRes(R.string.email)));
            activity.startActivity(i);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Starts from App.appContext and not from an activity, which is why FLAG_ACTIVITY_NEW_TASK is
     * set on the chooser. Returns false when the context is missing, the list is null or empty, or
     * the start throws.
     */
    public static boolean shareFiles(ArrayList<String> pathes) {
        Context c = App.appContext;
        int len = pathes == null ? 0 : pathes.size();
        if(c == null || len == 0) {
            return false;
        }
        try{
            // The ACTION_VIEW given here is replaced in both branches below.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // One path uses ACTION_SEND with a single stream. Two or more use ACTION_SEND_MULTIPLE
            // with a list of uris. Each uri comes from getFileUri.
            if(len == 1) {
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, getFileUri(c, new File(pathes.get(0))));
            }else {
                ArrayList<Uri> uris = new ArrayList<>();
                for(String path : pathes) {
                    uris.add(getFileUri(c, new File(path)));
                }
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            }
            intent.setType("audio/*");
            intent = Intent.createChooser(intent, getStringRes(R.string.share_to));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The read-uri grant flag is added on top of NEW_TASK. setFlags above replaced any
            // earlier flags, so the order matters.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            c.startActivity(intent);
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Resolves uri to a file path in stages, and copies the content into tempDir when no path is
     * found. Returns null for a null uri, when the stream cannot be opened, or when the copy
     * fails.
     */
    public static String getPathFromUri(Context context, Uri uri, File tempDir) {
        if (uri == null) {
            return null;
        }
        String path = null;
        // A "raw" uri carries the path itself. The path is kept only if that file exists.
        if ("raw".equalsIgnoreCase(uri.getScheme())) {
            path = uri.getPath();
            if(path != null && !new File(path).exists()) {
                path = null;
            }
        }else{
            if(DocumentsContract.isDocumentUri(context, uri)) {
                // A document id such as "primary:Music/a.m4a" becomes <external
                // storage>/Music/a.m4a. Other volumes leave path null and fall through to the
                // copy.
                if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                    String docId = DocumentsContract.getDocumentId(uri);
                    String[] split = docId.split(":");
                    String type = split[0];

                    if ("primary".equalsIgnoreCase(type)) {
                        path = Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    String id = DocumentsContract.getDocumentId(uri);
                    try {
                        // The document id must parse as a long. A non-numeric id throws, is
                        // caught, and leads to the copy path.
                        Uri ctUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                        path = queryDataColumn(context, ctUri, null,null);
                    }catch (Exception e) {
                        path = null;
                    }
                } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    // An id such as "audio:42" is looked up in the audio table with _id = 42.
                    // Types other than image, video and audio leave ctUri null. In that case path
                    // falls through to the copy when queryDataColumn yields nothing.
                    String docId = DocumentsContract.getDocumentId(uri);
                    String[] split = docId.split(":");
                    String type = split[0];

                    Uri ctUri = null;
                    if ("image".equals(type)) {
                        ctUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        ctUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        ctUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }

                    String selection = "_id=?";
                    String[] selectionArgs = new String[] {
                            split[1]
                    };

                    path = queryDataColumn(context, ctUri, selection, selectionArgs);
                }
            }else {
                // Uris that are not documents are handled by scheme. "content" reads the _data
                // column, "file" uses the path as is, and any other scheme goes to the copy.
                if ("content".equalsIgnoreCase(uri.getScheme())) {
                    path = queryDataColumn(context, uri, null, null);
                } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                    path = uri.getPath();
                }
            }
        }
        // Fallback: the stream is copied to tempDir as "import_<name>". If uri.getPath() is null,
        // nothing is copied and null is returned.
        if(path == null) {
            try {
                InputStream in = context.getContentResolver().openInputStream(uri);
                if(in == null) {
                    return null;
                }
                String srcPath = uri.getPath();
                if (srcPath != null) {
                    if(!tempDir.exists()) {
                        tempDir.mkdirs();
                    }
                    String audioName = new File(srcPath).getName();
                    if(!audioName.contains(".")) {
                        // A name without a dot gets ".aac", so "track" becomes "import_track.aac".
                        audioName += ".aac";
                    }
                    // A later import with the same name overwrites the earlier copy.
                    path = new File(tempDir, "import_" + audioName).getAbsolutePath();
                    FileOutputStream fos = new FileOutputStream(path);
                    byte[] buffer = new byte[1024];
                    int length = 0;
                    while ((length = in.read(buffer)) != -1) {
                        fos.write(buffer, 0, length);
                    }
                    fos.close();
                }
                in.close();
            }catch (Exception e) {
                return null;
            }
        }

        return path;
    }

    /**
     * Returns the _data column of the first row. Returns null when the cursor is empty, the column
     * is missing or the query throws. The cursor is closed in every case.
     */
    public static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String column = MediaStore.MediaColumns.DATA;
        String[] projection = {
                column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                if(index != -1) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Decrypts Base64 (NO_WRAP) input with AES in CBC mode without padding. The key bytes are the
     * lowercase hex MD5 text of the keystore's key string, so 32 ASCII characters give a 32-byte
     * key. The IV is the UTF-8 bytes of the keystore's IV string. Any failure leaves value
     * unchanged, so the input comes back trimmed.
     */
    public static String decrypt(String value)
    {
        ConfigKeystore key = new ConfigKeystore();
        String aesKey = md5Hex(key.getAESKey()).toLowerCase();
        String aesIv = key.getAESIv();

        try
        {
            Cipher cipher = Cipher.getInstance("AES/CBC/NOPADDING");
            SecretKeySpec keySpec = new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(aesIv.getBytes(StandardCharsets.UTF_8));
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            byte[] bytes = cipher.doFinal(Base64.decode(value, Base64.NO_WRAP));
            value = new String(bytes, StandardCharsets.UTF_8);
        }
        catch (Exception ex)
        {
        }
        // With no padding scheme, the plaintext keeps whatever fill was needed to reach the block
        // size. trim removes leading and trailing characters at or below U+0020, which covers NUL
        // or space fill.
        value = value.trim();

        // remove the key
        key.clear();

        return value;
    }

    /**
     * Returns 32 lowercase hex characters, two per digest byte. Null or empty input returns ""
     * without hashing.
     */
    public static String md5Hex(String value)
    {
        if(TextUtils.isEmpty(value)) {
            return "";
        }

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] binary = digest.digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : binary)
            {
                String append = Integer.toHexString(0xFF & b);
                // Single-digit hex values are zero-padded, so byte 0x0A becomes "0a" and the
                // output length stays fixed.
                if (append.length() == 1)
                {
                    append = "0" + append;
                }
                hex.append(append);
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * Encodes with the platform default charset. Returns false for a null file or any exception
     * during open, write or close.
     */
    public static boolean writeStringToFile(String content, File file,boolean append) {
        if(file == null) {
            return false;
        }
        try {
            FileOutputStream fos = new FileOutputStream(file,append);
            fos.write(content.getBytes());
            fos.close();
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Reads the whole file into memory and decodes it with the default charset. Returns null for a
     * missing file or any read error.
     */
    public static String readFileText(File file) {
        if(file == null || !file.exists()) {
            return null;
        }
        try {
            FileInputStream fis = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = fis.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            fis.close();
            return bytes.toString();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Deletes depth first, children before their folder, because File.delete removes only empty
     * folders. A path that does not exist counts as success. For a folder, only the folder's own
     * delete decides the result.
     */
    public static boolean deleteRecursively(File file) {
        if(file == null) {
            return false;
        }
        if(file.exists()) {
            if(file.isDirectory()) {
                final File[] children = file.listFiles();
                if(children != null) {
                    for(int i = 0, len = children.length;i < len; i++) {
                        deleteRecursively(children[i]);
                    }
                    return file.delete();
                }
            }else {
                return file.delete();
            }
        }
        return true;
    }

    /**
     * On Android 7 and later, the FileProvider authority "<package>.fileprovider" must be declared
     * in the manifest and must cover file. Otherwise getUriForFile throws
     * IllegalArgumentException.
     */
    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // Android 7 以上的版本
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    public static void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) App.appContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // The keyboard is hidden only when the input method manager treats v as the active view.
        // HIDE_NOT_ALWAYS lets a keyboard that the user opened on purpose stay open.
        if (imm.isActive(v)) {
            imm.hideSoftInputFromWindow(v.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void requestFocusAndShowKeyboard(final View v) {
        // The keyboard is requested only when v actually took focus. SHOW_IMPLICIT marks the
        // request as not made directly by the user.
        if(v.requestFocus()) {
            final InputMethodManager imm = (InputMethodManager) App.appContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }
            imm.showSoftInput(v,InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Only the last dot of the file name counts. For example, "/a/b.tar.gz" gives "b.tar", and
     * ".nomedia" gives "" because the dot is at index 0.
     */
    public static String getBaseName(String path) {
        File f = new File(path);
        String name = f.getName();
        int index = name.lastIndexOf('.');
        if(index < 0) {
            return name;
        }
        return name.substring(0, index);
    }

    /**
     * Includes the dot and is lowercased, so "/x/Song.MP3" gives ".mp3". The search covers the
     * whole string passed in. Returns null when there is no dot.
     */
    public static String getExtension(String path) {
        int index = path.lastIndexOf('.');
        if(index < 0) {
            return null;
        }
        return path.substring(index).toLowerCase();
    }

    /**
     * Returns false when the source is missing, or when both paths are existing files and
     * overwriteExist is false. A folder with recursive set is copied child by child. Anything else
     * is copied as a byte stream.
     */
    public static boolean copyPath(String from, String to, boolean move, boolean overwriteExist,boolean recursive) {
        File fromFile = new File(from);
        if(!fromFile.exists()) {
            return false;
        }
        File toFile = new File(to);
        // This overwrite check applies only when both sides are files.
        if(toFile.exists() && fromFile.isFile() && toFile.isFile() && !overwriteExist) {
            return false;
        }

        // Each child is copied to to/<name>, and the children's results are ignored. The branch
        // returns true once the target folder exists. With move set, the source tree is deleted
        // afterwards.
        if(recursive && fromFile.isDirectory()) {
            if(!toFile.exists() && !toFile.mkdirs()) {
                return false;
            }
            File[] fromChildren = fromFile.listFiles();
            if(fromChildren != null) {
                for(File f : fromChildren) {
                    copyPath(f.getAbsolutePath(), to+"/"+f.getName(), move, overwriteExist, recursive);
                }
            }
            if(move) {
                deleteRecursively(fromFile);
            }
        }else {
            try {
                boolean success = true;
                FileInputStream in = new FileInputStream(from);
                FileOutputStream out = new FileOutputStream(new File(to));
                // Copies in 512 000-byte chunks.
                byte[] data = new byte[512000];
                int len = 0;
                try {
                    while ((len = in.read(data)) != -1) {
                        out.write(data, 0, len);
                    }
                }catch (IOException e) {
                    // A read or write error mid-copy closes both streams and returns false. The
                    // source is kept even when move is set.
                    success = false;
                }
                in.close();
                out.close();
                if(!success) {
                    return false;
                }
                // With move, the source is deleted only after the whole copy finished without
                // error.
                if(move) {
                    deleteRecursively(fromFile);
                }
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    /**
     * When the file is not yet executable, adds the owner, group and others execute bits to its
     * existing POSIX permissions, then reports canExecute(). Skipped, returning true, when
     * PlatformDependent.javaVersion() is below 7.
     */
    public static boolean makeExecutable(File file) throws IOException {
        int javaVersion = io.grpc.netty.shaded.io.netty.util.internal.PlatformDependent.javaVersion();
        boolean executable = true;
        if (javaVersion >= 7 && !file.canExecute()) {
            Path path = file.toPath();
            executable = false;
            Set<PosixFilePermission> permissions = Files.getPosixFilePermissions(path);
            Set<PosixFilePermission> newPermissions =
                    EnumSet.of(PosixFilePermission.OWNER_EXECUTE,
                            PosixFilePermission.GROUP_EXECUTE,
                            PosixFilePermission.OTHERS_EXECUTE);
            if (!permissions.containsAll(newPermissions)) {
                EnumSet<PosixFilePermission> newPermissionsSet = EnumSet.copyOf(permissions);
                newPermissionsSet.addAll(newPermissions);
                Files.setPosixFilePermissions(file.toPath(), newPermissionsSet);
                executable = file.canExecute();
            }
        }
        return executable;
    }

    public static boolean isRtl(Context context) {
        // RTL layout needs both the manifest's RTL-support flag and an RTL default locale. Either
        // one alone gives false.
        boolean appSupportsRtl = (context.getApplicationInfo().flags &
                ApplicationInfo.FLAG_SUPPORTS_RTL) == ApplicationInfo.FLAG_SUPPORTS_RTL;
        boolean localeRequiresRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
        return appSupportsRtl && localeRequiresRtl;
    }

    public static boolean isAndroidRuntime(ClassLoader loader) {
        try {
            // Passing false for initialize loads the class without running its static
            // initializers. The check only tests whether the platform class can be found through
            // loader.
            Class.forName("android.app.Application", false, loader);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isVideoUri(Uri uri) {
        String dirName = "video";
        List<String> segments = uri.getPathSegments();
        return segments.contains(dirName);
    }

    /**
     * Stores the application context in App.appContext only when it is still unset, so the first
     * call with a non-null context wins. With no saved language (id below 0), baseContext is
     * returned unchanged. Otherwise it is wrapped by withLocale using getSavedLocale.
     */
    public static Context initAppContext(Context baseContext) {
        if(baseContext == null) {
            return null;
        }
        Context applicationContext = baseContext.getApplicationContext();
        if(App.appContext == null) {
            App.appContext = applicationContext;
        }
        if(AppPrefs.getInstance().getAppLanguageId() < 0) {
            return baseContext;
        }
        return withLocale(baseContext, getSavedLocale());
    }

    /**
     * A negative language id means "follow the device". Otherwise the id is matched against
     * LanguageManager's list, after initLanguages has filled it. An id that is not found also
     * falls back to the device locale.
     */
    public static Locale getSavedLocale() {
        final AppPrefs prefs = AppPrefs.getInstance();
        int languageId = prefs.getAppLanguageId();
        if(languageId < 0) {
            return getDeviceLocale();
        }
        final LanguageManager languageManager = LanguageManager.getInstance(App.appContext);
        languageManager.initLanguages();
        Locale res = null;
        final LanguageManager.Language[] languages = languageManager.languages;
        for (LanguageManager.Language l : languages) {
            if(languageId == l.id){
                // The locale is built from the matching entry's code and region fields.
                res = new Locale(l.code, l.region);
                break;
            }
        }
        if(res == null) {
            res = getDeviceLocale();
        }
        return res;
    }

    public static Locale getDeviceLocale() {
        // From Android 7, the first entry of the locale list is used. Earlier versions read the
        // single legacy locale field.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? App.instance.getResources().getConfiguration().getLocales().get(0)
                : App.instance.getResources().getConfiguration().locale;
    }

    /**
     * Changes baseContext's Configuration in place and also sets the JVM default locale, which
     * affects every later locale-dependent call in the process. On Android 7.1 and later, a new
     * configuration context is returned. Before that, the same baseContext comes back with its
     * resources updated.
     */
    public static Context withLocale(Context baseContext, Locale locale) {
        if(baseContext == null) {
            return null;
        }
        Resources res = baseContext.getResources();
        Configuration conf = res.getConfiguration();
        conf.setLocale(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final LocaleList localeList = new LocaleList(locale);
            conf.setLocales(localeList);
        } else {
            conf.locale = locale;
        }
        Locale.setDefault(locale);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            baseContext = baseContext.createConfigurationContext(conf);
        }
        res.updateConfiguration(conf, res.getDisplayMetrics());
        return baseContext;
    }

    /**
     * Same steps as withLocale, but the locale comes from FeedbackManager. When that locale is
     * null, the result is null, not baseContext, so callers must handle null.
     */
    public static Context localizeContext(Context baseContext) {
        if (baseContext == null) {
            return null;
        }
        Locale locale = FeedbackManager.getInstance().locale;
        if (locale == null) {
            return null;
        }
        Resources res = baseContext.getResources();
        Configuration conf = res.getConfiguration();
        conf.setLocale(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            conf.setLocales(new LocaleList(locale));
        } else {
            conf.locale = locale;
        }
        Locale.setDefault(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            baseContext = baseContext.createConfigurationContext(conf);
        }
        res.updateConfiguration(conf, res.getDisplayMetrics());
        return baseContext;
    }

    /**
     * Does nothing when PlatformDependent.javaVersion() is below 7.
     */
    public static void addSuppressed(Throwable target, Throwable suppressed) {
        if (io.grpc.netty.shaded.io.netty.util.internal.PlatformDependent.javaVersion() < 7) {
            return;
        }
        target.addSuppressed(suppressed);
    }

    /**
     * Each throwable is attached in list order through addSuppressed, then the list is emptied, so
     * it must be mutable. The list is cleared even when addSuppressed skipped every entry.
     */
    public static void addSuppressedAndClear(Throwable target, List<Throwable> suppressed) {
        for (Throwable t : suppressed) {
            addSuppressed(target, t);
        }
        suppressed.clear();
    }

    public static float dp2px(float dp) {
        // Scales by the display density of App.appContext. For example, at density 2.0, 16 dp
        // gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, App.appContext.getResources().getDisplayMetrics());
    }

    public static float sp2px(float sp) {
        // Scales by density times the user's font scale, so the same sp value can give more pixels
        // than dp2px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, App.appContext.getResources().getDisplayMetrics());
    }

    public static int dp2pxInt(float dp) {
        // The cast truncates: 1.5 px becomes 1 and 0.9 px becomes 0.
        return (int) dp2px(dp);
    }

    /**
     * Generates a random UUID once and keeps it in the "dev_id" preferences under "app_dev_id". A
     * null or empty stored value is replaced. apply writes in the background, while the static
     * cache serves later calls right away. The id lasts until app data is cleared.
     */
    public static String getDeviceId(Context context) {
        if (deviceId == null) {
            SharedPreferences prefs = context.getSharedPreferences("dev_id", Context.MODE_PRIVATE);
            String id = prefs.getString("app_dev_id", null);
            if (id == null || id.length() == 0) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("app_dev_id", id).apply();
            }
            deviceId = id;
        }
        return deviceId;
    }

    public static ImageHeaderParser.ImageType getImageType(List<ImageHeaderParser> parsers, InputStream stream,
            com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool arrayPool) throws IOException {
        if (stream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        // Streams that cannot mark are wrapped in a pooled buffered stream, so each parser can
        // start from the same position.
        if (!stream.markSupported()) {
            stream = new com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream(stream, arrayPool);
        }
        // The mark limit is 5 × 1024 × 1024 bytes. A parser that reads past it can make reset
        // fail.
        stream.mark(5242880);
        int size = parsers.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            ImageHeaderParser.ImageType type;
            try {
                // Parsers are tried in list order. reset in finally rewinds the stream even when a
                // parser throws. The first type other than UNKNOWN wins.
                type = parser.getType(stream);
            } finally {
                stream.reset();
            }
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    public static int getOrientation(List<ImageHeaderParser> parsers, InputStream stream, com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool arrayPool)
            throws IOException {
        // -1 means unknown orientation. The first parser that returns anything else wins, and the
        // stream is rewound after every attempt.
        int orientation = -1;
        if (stream == null) {
            return -1;
        }
        if (!stream.markSupported()) {
            stream = new com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream(stream, arrayPool);
        }
        stream.mark(5242880);
        int size = parsers.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            int result;
            try {
                result = parser.getOrientation(stream, arrayPool);
            } finally {
                stream.reset();
            }
            if (result != -1) {
                orientation = result;
                break;
            }
        }
        return orientation;
    }

    public static Keyframe createNewKeyframe(Keyframe sample, float fraction) {
        // Makes an empty keyframe at fraction with the same value type as sample: float uses
        // ofFloat, int uses ofInt, and any other type uses ofObject.
        return sample.getType() == float.class ? Keyframe.ofFloat(fraction)
                : sample.getType() == int.class ? Keyframe.ofInt(fraction) : Keyframe.ofObject(fraction);
    }

    public static Interpolator loadInterpolator(Context context, int id) throws Resources.NotFoundException {
        return AnimationUtils.loadInterpolator(context, id);
    }

    public static boolean isColorType(int type) {
        // Checks the inclusive range of TypedValue's inline color types.
        return type >= TypedValue.TYPE_FIRST_COLOR_INT && type <= TypedValue.TYPE_LAST_COLOR_INT;
    }

    public static <T> T createProvider(Class<?> klass, Class<T> type) {
        try {
            // asSubclass throws ClassCastException when klass is not a T. The class needs a public
            // no-argument constructor. Every failure is wrapped in ServiceConfigurationError with
            // the class name.
            return klass.asSubclass(type).getConstructor().newInstance();
        } catch (Exception e) {
            throw new ServiceConfigurationError("Provider " + klass.getName() + " could not be instantiated.", e);
        }
    }

    public static SharedPreferences getRatePrefs(Context context) {
        // The same file name is used directly by getRatePref, so both must stay in step.
        return context.getSharedPreferences("rate_shared_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Stores value under key according to its runtime type: Integer, Boolean, Float, Long, String,
     * or a Set or List of strings (stored as a string set). A null value, an empty Set or List and
     * unlisted types write nothing, but apply() still runs.
     */
    public static <V> void putRatePref(Context context, String key, V value) {
        String[] keys = new String[1];
        int index = 0;
        keys[0] = key;
        Object[] values = {value};
        SharedPreferences.Editor editor = getRatePrefs(context).edit();
        // The single-element arrays make this loop run once. continue skips the write but still
        // reaches apply below.
        for (; index < keys.length; index++) {
            Object current = values[index];
            String currentKey = keys[index];
            if (current != null) {
                Class type = current.getClass();
                if (type == Integer.class || type == int.class) {
                    editor.putInt(currentKey, (Integer) current);
                } else if (type == Boolean.class || type == boolean.class) {
                    editor.putBoolean(currentKey, (Boolean) current);
                } else if (type == Float.class || type == float.class) {
                    editor.putFloat(currentKey, (Float) current);
                } else if (type == Long.class || type == long.class) {
                    editor.putLong(currentKey, (Long) current);
                } else if (type == String.class) {
                    editor.putString(currentKey, (String) current);
                } else {
                    List list;
                    Set set;
                    // A non-empty List is copied into a HashSet, which drops duplicates: ["a",
                    // "a", "b"] is stored as {"a", "b"}. The elements are not checked to be
                    // strings.
                    if (current instanceof List && !(list = (List) current).isEmpty()) {
                        set = new HashSet<>();
                        for (Object item : list) {
                            set.add(item);
                        }
                    } else {
                        // An empty List also arrives here, and because it is not a Set nothing is
                        // written.
                        if (!(current instanceof Set)) {
                            continue;
                        }
                        set = (Set) current;
                        if (set.isEmpty()) {
                            continue;
                        }
                    }
                    editor.putStringSet(currentKey, set);
                }
            }
        }
        editor.apply();
    }

    /**
     * The getter is chosen by defValue's runtime type. A null defValue or an unlisted type returns
     * null without reading. A stored value of a different type makes the SharedPreferences getter
     * throw ClassCastException. A List saved by putRatePref comes back as a Set.
     */
    public static <T> T getRatePref(Context context, String key, T defValue) {
        SharedPreferences prefs = context.getSharedPreferences("rate_shared_prefs", Context.MODE_PRIVATE);
        if (defValue instanceof Integer) {
            return (T) Integer.valueOf(prefs.getInt(key, (Integer) defValue));
        }
        if (defValue instanceof Boolean) {
            return (T) Boolean.valueOf(prefs.getBoolean(key, (Boolean) defValue));
        }
        if (defValue instanceof Float) {
            return (T) Float.valueOf(prefs.getFloat(key, (Float) defValue));
        }
        if (defValue instanceof Long) {
            return (T) Long.valueOf(prefs.getLong(key, (Long) defValue));
        }
        if (defValue instanceof String) {
            return (T) prefs.getString(key, (String) defValue);
        }
        if (defValue instanceof Set) {
            return (T) prefs.getStringSet(key, (Set) defValue);
        }
        return null;
    }

    public static int getLauncherIconId(Context context) {
        // The search order is round icon in mipmap, round icon in drawable, plain icon in mipmap,
        // then plain icon in drawable. getIdentifier returns 0 when nothing matches, so 0 means no
        // icon was found.
        int id = context.getResources().getIdentifier("ic_launcher_round", "mipmap", context.getPackageName());
        if (id == 0) {
            id = context.getResources().getIdentifier("ic_launcher_round", "drawable", context.getPackageName());
            if (id == 0) {
                id = context.getResources().getIdentifier("ic_launcher", "mipmap", context.getPackageName());
                if (id == 0) {
                    return context.getResources().getIdentifier("ic_launcher", "drawable", context.getPackageName());
                }
            }
        }
        return id;
    }

    /**
     * Appends a readable form of value. null becomes "null". Boxed numbers print as their
     * primitive value. Primitive arrays print as "[1, 2, 3]", and Object arrays print recursively.
     * seen holds the arrays currently being printed. Arrays compare by identity, so a
     * self-reference prints "..." instead of recursing forever. Example: Object[] a = {1, a}
     * prints "[1, [...]]".
     */
    public static void deeplyAppendParameter(StringBuilder builder, Object value, Set<Object[]> seen) {
        if (value == null) {
            builder.append("null");
            return;
        }
        Class<?> type = value.getClass();
        if (!type.isArray()) {
            // Number types not listed here, such as BigDecimal, fall through to safeObjectAppend.
            if (Number.class.isAssignableFrom(type)) {
                if (type == Long.class) {
                    builder.append(((Long) value).longValue());
                    return;
                }
                // Short and Byte are widened to int, which prints the same digits as their own
                // toString.
                if (type == Integer.class || type == Short.class || type == Byte.class) {
                    builder.append(((Number) value).intValue());
                    return;
                }
                if (type == Double.class) {
                    builder.append(((Double) value).doubleValue());
                    return;
                }
                if (type == Float.class) {
                    builder.append(((Float) value).floatValue());
                    return;
                }
            }
            safeObjectAppend(builder, value);
        } else {
            builder.append('[');
            if (type == boolean[].class) {
                boolean[] array = (boolean[]) value;
                if (array.length != 0) {
                    builder.append(array[0]);
                    for (int i = 1; i < array.length; i++) {
                        builder.append(", ");
                        builder.append(array[i]);
                    }
                }
            } else if (type == byte[].class) {
                byte[] array = (byte[]) value;
                if (array.length != 0) {
                    builder.append(array[0]);
                    for (int i = 1; i < array.length; i++) {
                        builder.append(", ");
                        builder.append(array[i]);
                    }
                }
            } else if (type == char[].class) {
                char[] array = (char[]) value;
                if (array.length != 0) {
                    builder.append(array[0]);
                    for (int i = 1; i < array.length; i++) {
                        builder.append(", ");
                        builder.append(array[i]);
                    }
                }
            } else if (type == short[].class) {
                short[] array = (short[]) value;
                if (array.length != 0) {
                    builder.append(array[0]);
                    for (int i = 1; i < array.length; i++) {
                        builder.append(", ");
                        builder.append(array[i]);
                    }
                }
            } else if (type == int[].class) {
                int[] array = (int[]) value;
                if (array.length != 0) {
                    builder.append(array[0]);
                    for (int i = 1; i < array.length; i++) {
                        builder.append(", ");
                        builder.append(array[i]);
                    }
                }
            } else if (type == long[].class) {
                long[] array = (long[]) value;
                if (array.length != 0) {
                    builder.append(array[0]);
                    for (int i = 1; i < array.length; i++) {
                        builder.append(", ");
                        builder.append(array[i]);
                    }
                }
            } else if (type == float[].class) {
                float[] array = (float[]) value;
                if (array.length != 0) {
                    builder.append(array[0]);
                    for (int i = 1; i < array.length; i++) {
                        builder.append(", ");
                        builder.append(array[i]);
                    }
                }
            } else if (type == double[].class) {
                double[] array = (double[]) value;
                if (array.length != 0) {
                    builder.append(array[0]);
                    for (int i = 1; i < array.length; i++) {
                        builder.append(", ");
                        builder.append(array[i]);
                    }
                }
            } else {
                // An empty Object[] prints "[]" and never touches seen.
                Object[] array = (Object[]) value;
                if (array.length != 0) {
                    if (seen == null) {
                        seen = new HashSet<>(array.length);
                    }
                    // guards against arrays that contain themselves
                    if (seen.add(array)) {
                        deeplyAppendParameter(builder, array[0], seen);
                        for (int i = 1; i < array.length; i++) {
                            builder.append(", ");
                            deeplyAppendParameter(builder, array[i], seen);
                        }
                        // The array is removed after printing, so the same array appearing twice
                        // side by side prints in full both times.
                        seen.remove(array);
                    } else {
                        builder.append("...");
                    }
                }
            }
            builder.append(']');
        }
    }

    /**
     * value must be non-null. Any Throwable from toString is caught and reported to stderr with
     * the class name and stack trace, and a placeholder is appended so the surrounding text stays
     * intact.
     */
    public static void safeObjectAppend(StringBuilder builder, Object value) {
        try {
            builder.append(value.toString());
        } catch (Throwable t) {
            System.err.println("SLF4J: Failed toString() invocation on an object of type ["
                    + value.getClass().getName() + ']');
            t.printStackTrace();
            builder.append("[FAILED toString()]");
        }
    }

    /**
     * null input gives null. Otherwise order and duplicates are kept, but a null or empty entry,
     * or an iterable with no entries, throws IllegalArgumentException.
     */
    public static List<String> toProtocolList(Iterable<String> protocols) {
        List<String> list;
        if (protocols == null) {
            list = null;
        } else {
            list = new ArrayList<>(2);
            for (String protocol : protocols) {
                if (protocol == null || protocol.isEmpty()) {
                    throw new IllegalArgumentException("protocol cannot be null or empty");
                }
                list.add(protocol);
            }
            if (list.isEmpty()) {
                throw new IllegalArgumentException("protocols cannot empty");
            }
        }
        return list;
    }

    public static final <T> List<T> toMutableList(T[] array) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(array, "$this$toMutableList");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(array, "$this$asCollection");
        // The list is a new ArrayList copy, so later changes to it do not write through to the
        // array.
        return new ArrayList<>(java.util.Arrays.asList(array));
    }

    /**
     * Exactly one element is required. An empty array throws NoSuchElementException, and two or
     * more throw IllegalArgumentException.
     */
    public static final char single(char[] array) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(array, "$this$single");
        int length = array.length;
        if (length == 0) {
            throw new NoSuchElementException("Array is empty.");
        }
        if (length != 1) {
            throw new IllegalArgumentException("Array has more than one element.");
        }
        return array[0];
    }

    public static final <T> int lastIndex(T[] array) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(array, "$this$lastIndex");
        // An empty array gives -1.
        return array.length - 1;
    }

    public static final <T> kotlin.Lazy<T> lazy(kotlin.jvm.functions.Function0<? extends T> initializer) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(initializer, "initializer");
        // Delegates to Kotlin's lazy, whose default mode synchronizes the first call to
        // initializer.
        return kotlin.LazyKt.lazy(initializer);
    }

    public static final <T> List<T> listOf(T element) {
        // singletonList is immutable and accepts a null element.
        List<T> list = Collections.singletonList(element);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(list, "java.util.Collections.singletonList(element)");
        return list;
    }

    public static final void checkToIndex(int toIndex, int size) {
        // Only the upper bound is checked, and equality passes because toIndex is exclusive. With
        // size 5, toIndex 5 passes and 6 throws.
        if (toIndex > size) {
            throw new IndexOutOfBoundsException("toIndex (" + toIndex + ") is greater than size (" + size + ").");
        }
    }

    public static final void throwOnFailure(Object result) {
        if (result instanceof Result.Failure) {
            // A failed Result's exception is rethrown unchanged, even a checked one, through
            // sneakyThrow. A success value passes without effect.
            throw sneakyThrow(((Result.Failure) result).exception);
        }
    }

    public static int checkAtLeast(int value, int min, String name) {
        // The message has the form "n: 2 (expected: >= 3)" for checkAtLeast(2, 3, "n").
        if (value < min) {
            throw new IllegalArgumentException(name + ": " + value + " (expected: >= " + min + ")");
        }
        return value;
    }

    public static int checkPositive(int value, String name) {
        // Zero is rejected along with negatives.
        if (value <= 0) {
            throw new IllegalArgumentException(name + ": " + value + " (expected: > 0)");
        }
        return value;
    }

    public static long checkPositive(long value, String name) {
        if (value <= 0L) {
            throw new IllegalArgumentException(name + ": " + value + " (expected: > 0)");
        }
        return value;
    }

    /**
     * Behaves like the long overload of checkPositive.
     */
    public static long checkPositiveLong(long value, String name) {
        if (value <= 0L) {
            throw new IllegalArgumentException(name + ": " + value + " (expected: > 0)");
        }
        return value;
    }

    public static int checkLessThan(int value, int max, String name) {
        // The bound is strict, so value equal to max throws.
        if (value >= max) {
            throw new IllegalArgumentException(name + ": " + value + " (expected: < " + max + ")");
        }
        return value;
    }

    public static int checkPositiveOrZero(int value, String name) {
        // Zero is accepted and only negatives throw.
        if (value < 0) {
            throw new IllegalArgumentException(name + ": " + value + " (expected: >= 0)");
        }
        return value;
    }

    public static void checkArgument(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static String checkNotEmpty(String value) {
        // TextUtils.isEmpty rejects both null and "". A whitespace-only string passes.
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException("Must not be null or empty");
        }
        return value;
    }

    public static <T> T checkNotNull(T value, Object message) {
        if (value == null) {
            // String.valueOf turns a null message into the text "null".
            throw new NullPointerException(String.valueOf(message));
        }
        return value;
    }

    public static <T> T requireNonNull(T value, String message) {
        if (value == null) {
            // message is used as is and may be null.
            throw new NullPointerException(message);
        }
        return value;
    }

    public static <T> T ensureNotNull(T value, String name) {
        if (value == null) {
            // The exception message is the argument name alone.
            throw new NullPointerException(name);
        }
        return value;
    }

    public static int maskedHalfOffset(long index, long mask) {
        // The cast binds before the shift, so the masked value is cast to int and then halved with
        // an arithmetic shift. Example: index 13 with mask 7 gives 5, then 5 >> 1 = 2.
        return (int) (index & mask) >> 1;
    }

    public static int mapIndexToValue(int index) {
        // Index 0 maps to -1, 1 to 1 and 2 to 2. Any other index, including negatives, maps to -1.
        int[] values = {-1, 1, 2};
        if (index >= 0 && index < values.length) {
            return values[index];
        }
        return values[0];
    }

    // Returns 1 when both values are equal and 0 otherwise, without branching
    public static int constantTimeEquals(int first, int second) {
        // ~(first ^ second) has all 32 bits set exactly when the values are equal.
        int bits = ~(first ^ second);
        // Each fold ANDs every bit with one a fixed distance further along. After the shifts by
        // 16, 8, 4, 2 and 1, bit 0 holds the AND of all 32 bits. Example: 5 vs 4 gives 0xFFFFFFFE,
        // whose zero bit 0 makes the result 0.
        bits = bits & bits >> 16;
        bits = bits & bits >> 8;
        bits = bits & bits >> 4;
        bits = bits & bits >> 2;
        return bits & bits >> 1 & 1;
    }

    public static boolean fitsThumbnailSize(int width, int height) {
        // Bounds are inclusive: 512 × 384 fits, while 513 × 384 does not. Integer.MIN_VALUE in
        // either dimension is rejected outright.
        return width != Integer.MIN_VALUE && height != Integer.MIN_VALUE && width <= 512 && height <= 384;
    }

    public static int nextPowerOfTwo(int value) {
        // 1073741824 is 2^30, the largest power of two an int can hold, and it is still accepted.
        if (value > 1073741824) {
            throw new IllegalArgumentException("There is no larger power of 2 int for value:" + value
                    + " since it exceeds 2^31.");
        }
        if (value < 0) {
            throw new IllegalArgumentException("Given value:" + value + ". Expecting value >= 0.");
        }
        // Rounds up to a power of two. For example, 5 gives 32 - numberOfLeadingZeros(4) = 3, so
        // 8, and 8 stays 8. For 0, numberOfLeadingZeros(-1) is 0, and the shift by 32 wraps to 0,
        // giving 1.
        return 1 << 32 - Integer.numberOfLeadingZeros(value - 1);
    }

    /**
     * Produces "Name[k: v, k2: v2]". size is used only to return "Name[]" early and to size the
     * builder at about 20 characters per entry, so it must match what the iterator yields.
     */
    public static <K, V> String entriesToString(Class<?> type, Iterator<Map.Entry<K, V>> iterator, int size) {
        String simpleName = type.getSimpleName();
        if (size == 0) {
            return simpleName + "[]";
        }
        StringBuilder builder = new StringBuilder(size * 20 + (simpleName.length() + 2));
        builder.append(simpleName);
        builder.append('[');
        while (iterator.hasNext()) {
            Map.Entry<K, V> entry = iterator.next();
            builder.append(entry.getKey());
            builder.append(": ");
            builder.append(entry.getValue());
            builder.append(", ");
        }
        // Removes the ", " left after the last entry.
        builder.setLength(builder.length() - 2);
        return builder.append(']').toString();
    }

    public static String stackTraceToString(Throwable throwable) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        PrintStream printStream = new PrintStream(stream);
        throwable.printStackTrace(printStream);
        // The flush pushes any text the PrintStream still buffers into the byte stream before it
        // is read. The bytes are decoded with the default charset.
        printStream.flush();
        try {
            return new String(stream.toByteArray());
        } finally {
            try {
                stream.close();
            } catch (IOException e) {}
        }
    }

    public static <T extends Throwable> T unknownStackTrace(T cause, Class<?> type, String method) {
        // Replaces the whole trace with one frame for type.method, with no file name and line -1.
        // The same throwable is changed in place and returned.
        cause.setStackTrace(new StackTraceElement[]{new StackTraceElement(type.getName(), method, null, -1)});
        return cause;
    }

    /**
     * Prefers osRemote. When PlatformDependent.javaVersion() is 7 or more, osRemote's address bytes
     * and port are paired with remote's host string, and InetAddress.getByAddress does no name
     * lookup. It throws UnknownHostException only for an address of illegal length, in which case
     * osRemote is returned as is.
     */
    public static InetSocketAddress computeRemoteAddress(InetSocketAddress remote, InetSocketAddress osRemote) {
        if (osRemote != null) {
            if (io.grpc.netty.shaded.io.netty.util.internal.PlatformDependent.javaVersion() >= 7) {
                try {
                    return new InetSocketAddress(InetAddress.getByAddress(remote.getHostString(),
                            osRemote.getAddress().getAddress()), osRemote.getPort());
                } catch (UnknownHostException e) {
                    return osRemote;
                }
            }
            return osRemote;
        }
        return remote;
    }

    /**
     * Each name is wrapped in an SNIHostName, whose constructor rejects names that are not valid
     * host names. Null or empty input gives an immutable empty list.
     */
    public static List toSniHostNames(List<String> names) {
        if (names != null && !names.isEmpty()) {
            List<SNIServerName> hostNames = new ArrayList<>(names.size());
            for (String name : names) {
                hostNames.add(new SNIHostName(name));
            }
            return hostNames;
        }
        return Collections.emptyList();
    }

    public static List<String> getSniHostNames(SSLParameters parameters) {
        // Returns each server name's ASCII form in order. Any entry that is not an SNIHostName
        // throws IllegalArgumentException. No names gives an immutable empty list.
        List<SNIServerName> serverNames = parameters.getServerNames();
        if (serverNames != null && !serverNames.isEmpty()) {
            List<String> names = new ArrayList<>(serverNames.size());
            for (SNIServerName name : serverNames) {
                if (!(name instanceof SNIHostName)) {
                    throw new IllegalArgumentException("Only " + SNIHostName.class.getName()
                            + " instances are supported, but found: " + name);
                }
                names.add(((SNIHostName) name).getAsciiName());
            }
            return names;
        }
        return Collections.emptyList();
    }

    /**
     * Extracts every entry under destDir and overwrites existing files. Folders are created as
     * they come up, and each file's parent is created before writing. The zip is deleted only when
     * deleteZip is set and extraction finished without throwing.
     */
    public static void unzip(String zipPath, String destDir, boolean deleteZip) throws IOException {
        ZipFile zipFile = new ZipFile(zipPath);
        String destRoot = new File(destDir).getCanonicalPath();
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            String outPath = destDir + "/" + entry.getName();
            // skip entries that would land outside the destination directory
            String canonical = new File(outPath).getCanonicalPath();
            // The separator is added so that a sibling folder such as "dest2" cannot pass as
            // inside "dest". The destination root itself is also accepted.
            if (!canonical.equals(destRoot) && !canonical.startsWith(destRoot + File.separator)) {
                continue;
            }
            if (entry.isDirectory()) {
                File dir = new File(outPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                continue;
            }
            File parentFile = new File(outPath).getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outPath));
            BufferedInputStream in = new BufferedInputStream(zipFile.getInputStream(entry));
            byte[] buffer = new byte[1024];
            while (true) {
                int read = in.read(buffer);
                if (read == -1) {
                    break;
                }
                out.write(buffer, 0, read);
            }
            out.close();
        }
        zipFile.close();
        if (deleteZip) {
            deleteRecursively(new File(zipPath));
        }
    }

    public static boolean copyToClipboard(String label, String text) {
        // Uses App.instance. Returns false only when the clipboard service is unavailable.
        ClipboardManager clipboard = (ClipboardManager) App.instance.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return false;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
        return true;
    }

    /**
     * Returns -1 for no manager, no active network or any other network type, 1 for Wi-Fi, 2 for
     * mobile, and 3 for mobile whose extra info equals "cmnet" ignoring case.
     */
    public static int getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) App.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        int networkType = -1;
        if (manager == null) {
            return -1;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null) {
            return -1;
        }
        int type = info.getType();
        if (type == ConnectivityManager.TYPE_MOBILE) {
            String extraInfo = info.getExtraInfo();
            networkType = extraInfo != null && extraInfo.toLowerCase().equals("cmnet") ? 3 : 2;
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            networkType = 1;
        }
        return networkType;
    }

    /**
     * Returns dir/name when that is free. Otherwise it tries "name(1).ext" up to "name(99).ext"
     * and returns the first free one. For example, "a.mp3" becomes "a(1).mp3". getExtension
     * lowercases, so "A.MP3" becomes "A(1).mp3".
     */
    public static File getUniqueFile(File dir, String name) {
        File file = new File(dir, name);
        if (file.exists()) {
            String extension = getExtension(name);
            if (extension == null) {
                extension = "";
            }
            int index = name.lastIndexOf('.');
            if (index >= 0) {
                name = name.substring(0, index);
            }
            for (int i = 1; i < 100; i++) {
                file = new File(dir, name + "(" + i + ")" + extension);
                if (!file.exists()) {
                    return file;
                }
            }
        }
        return file;
    }

    /**
     * First finds a free name in the path's own folder. If that folder is the recorder folder,
     * that name is returned. Otherwise a free name based on it is found in the recorder folder.
     * For example, x/a.m4a, with a.m4a taken in recorder/, gives recorder/a(1).m4a.
     */
    public static File getAvailableRecorderFile(String path) {
        File file = new File(path);
        String name = file.getName();
        File parent = file.getParentFile();
        File unique = getUniqueFile(parent, name);
        File recorderDir = getRecorderDir();
        if (recorderDir.equals(parent)) {
            return unique;
        }
        return getUniqueFile(recorderDir, unique.getName());
    }

    public static File getTempDir() {
        File dir = new File(getRecorderRoot(), "deal/temp/");
        // Creates deal/temp under the root and returns null when it cannot be created.
        return !dir.exists() && !dir.mkdirs() ? null : dir;
    }

    public static File getTempFile(String suffix) {
        File dir = getTempDir();
        if (dir == null) {
            return null;
        }
        // Names the file "tmp_<current millis><suffix>" without creating it. Two calls in the same
        // millisecond with the same suffix give the same file.
        return new File(dir, "tmp_" + System.currentTimeMillis() + suffix);
    }

    public static String capitalize(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        // Uppercases only the first character, with the default locale. Null or empty text is
        // returned as is.
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so a checked exception leaves without being
        // declared. The method never returns. The return type lets callers write "throw
        // sneakyThrow(e)".
        throw (T) thrown;
    }

    /**
     * Returns queue.lvProducerIndex() minus queue.lvConsumerIndex(). queue.lvConsumerIndex() is read again after queue.lvProducerIndex(), and the whole
     * read is retried until both reads of queue.lvConsumerIndex() agree, so the two values are not mixed from
     * different updates. Results above Integer.MAX_VALUE are capped, while a negative difference
     * is returned as is.
     */
    public static int clockDelta(IndexedQueueSizeUtil.IndexedQueue queue) {
        long before = queue.lvConsumerIndex();
        long producer = queue.lvProducerIndex();
        while (true) {
            long after = queue.lvConsumerIndex();
            if (before == after) {
                long delta = producer - after;
                if (delta > Integer.MAX_VALUE) {
                    return Integer.MAX_VALUE;
                }
                return (int) delta;
            }
            // The consumer index moved between the reads, so its new value becomes the baseline
            // and the producer index is read again.
            before = after;
            producer = queue.lvProducerIndex();
        }
    }

    public static void writeCharSequence(ByteBuf buffer, int index, CharSequence sequence) {
        if (sequence instanceof AsciiString) {
            // AsciiString bytes are copied directly, and any other sequence is encoded as US-ASCII
            // at index. Both use absolute set calls, so the buffer's writer index does not move.
            ByteBufUtil.copy((AsciiString) sequence, 0, buffer, index, sequence.length());
        } else {
            buffer.setCharSequence(index, sequence, CharsetUtil.US_ASCII);
        }
    }

    /**
     * Returns null while the context is not cancelled. A TimeoutException keeps its message. A
     * cause that Status.fromThrowable maps only to UNKNOWN is reported as CANCELLED with the
     * message "Context cancelled" instead. Every returned status carries the cause.
     */
    public static Status statusFromCancelled(io.grpc.Context context) {
        Preconditions.checkNotNull(context, "context must not be null");
        if (!context.isCancelled()) {
            return null;
        }
        Throwable cause = context.cancellationCause();
        if (cause == null) {
            // A cancellation with no cause gets a fixed CANCELLED description and has no cause
            // attached.
            return Status.CANCELLED.withDescription("io.grpc.Context was cancelled without error");
        }
        if (cause instanceof TimeoutException) {
            return Status.DEADLINE_EXCEEDED.withDescription(cause.getMessage()).withCause(cause);
        }
        Status status = Status.fromThrowable(cause);
        // Status.fromThrowable returns UNKNOWN with the throwable itself as cause when no status
        // is found in the cause chain. That case is reported as a cancellation.
        if (Status.Code.UNKNOWN.equals(status.getCode()) && status.getCause() == cause) {
            return Status.CANCELLED.withDescription("Context cancelled").withCause(cause);
        }
        return status.withCause(cause);
    }

    public static long elementOffset(long index, long mask) {
        // Subtraction binds tighter than <<, so the masked slot is shifted by REF_ELEMENT_SHIFT -
        // 1. Were REF_ELEMENT_SHIFT 3, index 10 with mask 7 would give slot 2 and add 8 to the
        // base.
        return UnsafeRefArrayAccess.REF_ARRAY_BASE + ((index & mask) << UnsafeRefArrayAccess.REF_ELEMENT_SHIFT - 1);
    }

    public static Iterator<Map.Entry<String, String>> toStringEntryIterator(
            Iterable<Map.Entry<CharSequence, CharSequence>> iterable) {
        // Delegates to HeadersUtils to present CharSequence header pairs as String pairs.
        return HeadersUtils.iteratorAsString(iterable);
    }

    /**
     * Logs only when the promise refused the change and a logger is given. If promise.cause() is null,
     * this is reported as "already succeeded"; otherwise as "already failed", with that cause.
     */
    public static void tryCancel(Promise<?> promise, InternalLogger logger) {
        if (!promise.cancel(false) && logger != null) {
            Throwable cause = promise.cause();
            if (cause == null) {
                logger.warn("Failed to cancel promise because it has succeeded already: {}", promise);
            } else {
                logger.warn("Failed to cancel promise because it has failed already: {}, unnotified cause:", promise, cause);
            }
        }
    }

    public static <V> void trySuccess(Promise<? super V> promise, V result,
            InternalLogger logger) {
        // Logs only when the promise was already complete and a logger is given. A null cause
        // means it had already succeeded; otherwise it had failed, and that earlier cause is
        // logged.
        if (!promise.trySuccess(result) && logger != null) {
            Throwable cause = promise.cause();
            if (cause == null) {
                logger.warn("Failed to mark a promise as success because it has succeeded already: {}", promise);
            } else {
                logger.warn("Failed to mark a promise as success because it has failed already: {}, unnotified cause:",
                        promise, cause);
            }
        }
    }

    public static void tryFailure(Promise<?> promise, Throwable cause, InternalLogger logger) {
        // The new cause is passed last so the logger can print it as a throwable. In the
        // already-failed case, the earlier trace is turned into a string first, so that branch
        // runs only when warn logging is enabled.
        if (!promise.tryFailure(cause) && logger != null) {
            Throwable previous = promise.cause();
            if (previous == null) {
                logger.warn("Failed to mark a promise as failure because it has succeeded already: {}", promise, cause);
            } else if (logger.isWarnEnabled()) {
                logger.warn("Failed to mark a promise as failure because it has failed already: {}, unnotified cause: {}",
                        promise, stackTraceToString(previous), cause);
            }
        }
    }

    /**
     * Assumes the builder ends with StringUtil.NEWLINE; exactly that many characters are cut.
     */
    public static void removeLastNewLine(StringBuilder builder) {
        builder.setLength(builder.length() - StringUtil.NEWLINE.length());
    }

    /**
     * Writes a request line such as "GET /path HTTP/1.1" followed by the newline.
     */
    public static void appendInitialLine(StringBuilder builder, HttpRequest request) {
        builder.append(request.method());
        builder.append(' ');
        builder.append(request.uri());
        builder.append(' ');
        builder.append(request.protocolVersion());
        builder.append(StringUtil.NEWLINE);
    }

    /**
     * Writes a status line such as "HTTP/1.1 200 OK" followed by the newline.
     */
    public static void appendInitialLine(StringBuilder builder, HttpResponse response) {
        builder.append(response.protocolVersion());
        builder.append(' ');
        builder.append(response.status());
        builder.append(StringUtil.NEWLINE);
    }

    /**
     * Writes "Name(decodeResult: ..., version: ..., content: ...)" and a newline. content is
     * appended through the ByteBuf's toString, not as its bytes.
     */
    public static void appendFullCommon(StringBuilder builder, FullHttpMessage message) {
        builder.append(StringUtil.simpleClassName(message));
        builder.append("(decodeResult: ");
        builder.append(message.decoderResult());
        builder.append(", version: ");
        builder.append(message.protocolVersion());
        builder.append(", content: ");
        builder.append(message.content());
        builder.append(')');
        builder.append(StringUtil.NEWLINE);
    }

    public static void appendHeaders(StringBuilder builder, HttpHeaders headers) {
        // One "name: value" line per header in iteration order, so a repeated header name gives
        // several lines.
        for (Map.Entry<String, String> entry : headers) {
            builder.append(entry.getKey());
            builder.append(": ");
            builder.append(entry.getValue());
            builder.append(StringUtil.NEWLINE);
        }
    }

    /**
     * The same summary as appendFullCommon without the content part.
     */
    public static void appendCommon(StringBuilder builder, HttpMessage message) {
        builder.append(StringUtil.simpleClassName(message));
        builder.append("(decodeResult: ");
        builder.append(message.decoderResult());
        builder.append(", version: ");
        builder.append(message.protocolVersion());
        builder.append(')');
        builder.append(StringUtil.NEWLINE);
    }
}
