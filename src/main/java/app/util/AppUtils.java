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

import e.a.a1;
import e.a.h1.m1;
import e.a.h1.q2;
import e.a.z0;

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

/**
 * Static helpers used across the app. Many of them read App.appContext, which initAppContext
 * stores on its first call, so they fail with a NullPointerException if they run before that.
 */
public class AppUtils {
    /**
     * Cache for getDeviceId; null until the first call.
     */
    public static String deviceId;
    /**
     * Set by initAlpn when the ALPN class cannot be loaded; it is never reset.
     */
    public static Throwable alpnError;

    public static void showToast(CharSequence msg) {
        Toast.makeText(App.appContext,msg,Toast.LENGTH_LONG).show();
    }

    public static void showToastRes(int stringId) {
        Toast.makeText(App.appContext,stringId,Toast.LENGTH_LONG).show();
    }

    public static String getStringRes(int stringId) {
        return App.appContext.getString(stringId);
    }

    /**
     * Formats milliseconds as HH:mm:ss; for example, 3725000 gives "01:02:05". Hours are not
     * wrapped, so 100 hours give "100:00:00". Fractions of a second are truncated, and the int
     * cast of the second count overflows beyond 2^31 seconds.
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
     * Works like formatTime, but leaves out the hour part when it is zero: 65000 gives "01:05",
     * while 3725000 gives "01:02:05".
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

    public static String formatFileSize(long fileSize) {
        return Formatter.formatFileSize(App.appContext,fileSize);
    }

    public static File getRecorderRoot() {
        return new File(Environment.getExternalStorageDirectory(), "super_recorder/");
    }

    /**
     * Creates the directory on demand. The result of mkdirs() is not checked, so the returned
     * directory may not exist.
     */
    public static File getRecorderDir() {
        File dir =  new File(getRecorderRoot(),"recorder/");
        if(!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static String getDbPath(String name) {
        File dir = new File(getRecorderRoot(), "db/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name).getAbsolutePath();
    }

    /**
     * Creates only the parent directories; the log file itself is not created here.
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
     * mkdirs() is tried a second time before giving up, so callers must handle null.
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
     * Returns a sidecar named after the file's name plus ".points", always placed in the recorder
     * directory whatever directory file is in. Returns null when that directory cannot be created.
     */
    public static File getPointsFile(File file) {
        File dir =  new File(getRecorderRoot(),"recorder/");
        if(!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, file.getName() + ".points");
    }

    /**
     * Returns a sidecar named after the file's name plus ".text", placed in the recorder directory
     * like the points file.
     */
    public static File getTextFile(File file) {
        File dir =  new File(getRecorderRoot(),"recorder/");
        if(!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, file.getName() + ".text");
    }


    /**
     * Lists the regular files in dir except the ".text" and ".points" sidecars, compared
     * case-insensitively. Returns null when dir is null, is not a directory, or cannot be listed,
     * and an empty array when nothing qualifies.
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
                if (!lName.endsWith(".text") && !lName.endsWith(".points")) {
                    valid.add(f.getAbsolutePath());
                }
            }
        }
        return valid.toArray(new String[valid.size()]);
    }

    /**
     * Deletes the MediaStore audio rows whose DATA column matches any of paths, using one "?" per
     * path so the paths are bound as arguments. The files are rescanned only when at least one row
     * was removed.
     */
    public static void removeMediaEntries(Context context, String... paths) {
        StringBuilder where = new StringBuilder();
        where.append(MediaStore.MediaColumns.DATA).append(" IN (");
        int size = paths.length;
        for (int i = 0; i < size; i++) {
            where.append("?");
            if (i < size - 1) {
                where.append(",");
            }
        }
        where.append(")");
        int res = context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                where.toString(), paths);
        System.out.println("XR_UpdateGallery delete res:" + res);
        if (res > 0) {
            scanFiles(context, paths);
        }
    }

    /**
     * Null or empty input is ignored. The scan runs asynchronously, and its results go to a
     * GalleryScanListener.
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
     * Only the paths whose insert returned a Uri are scanned.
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
     * Adds or removes ".nomedia" in dir, then rescans every audio path so MediaStore picks up the
     * change. Returns false when dir cannot be listed, in which case nothing is touched, or when
     * the change fails twice in a row.
     */
    public static boolean hideMedia(Context context, File dir, boolean hide) {
        String[] paths = listAudioPaths(dir);
        if (paths == null) {
            return false;
        }
        File noMediaFile = new File(dir, ".nomedia/");
        boolean noMediaExist = noMediaFile.exists();
        if (hide) {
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
     * Matches only content URIs whose authority is exactly "media".
     */
    public static boolean isMediaStoreUri(Uri uri) {
        return uri != null && "content".equals(uri.getScheme()) &&
                "media".equals(uri.getAuthority());
    }

    /**
     * SIZE is taken from the file at call time; File.length() gives 0 for a missing file.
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
     * File layout: the int 1, then max(version, list size), then for each marker a 4-byte length
     * followed by its marshalled Parcel, all big-endian. For example, version 2 with five markers
     * stores 5 in the second header int. A null or empty list deletes the file instead and returns
     * the result of delete(), which is false when the file did not exist.
     */
    public static boolean writeParcelList(ArrayList<Marker> list, File file, int version) throws IOException {
        if(list == null || list.size() == 0) {
            return file.delete();
        }
        FileOutputStream fos = new FileOutputStream(file);
        int vs = Math.max(version, list.size());
        fos.write(intToBytesBE(1));
        fos.write(intToBytesBE(vs));
        for(Marker m : list) {
            Parcel parcel = Parcel.obtain();
            m.writeToParcel(parcel, 0);
            byte[] by = parcel.marshall();
            fos.write(intToBytesBE(by.length));
            fos.write(by);
            parcel.recycle();
        }
        fos.close();
        return true;
    }

    /**
     * vs must have room for two ints. It receives the two header ints written by writeParcelList:
     * vs[0] gets the first, and vs[1] gets the second clamped to at least 0. A missing file, or a
     * header shorter than 8 bytes, yields an empty list with vs set to {1, 0}.
     */
    public static ArrayList<Marker> readParcelList(File file,int[] vs) throws IOException {
        ArrayList<Marker> ml = new ArrayList<>();
        if(file == null || !file.exists()) {
            vs[0] = 1;
            vs[1] = 0;
            return ml;
        }
        FileInputStream fis = new FileInputStream(file);
        boolean hasVersion = false;
        byte[] data = new byte[4];
        if(fis.read(data) == 4){
            int version = readIntBE(data);
            if(fis.read(data) == 4){
                int size = readIntBE(data);
                hasVersion = true;
                vs[0] = version;
                vs[1] = Math.max(0, size);
            }
        }
        if(!hasVersion){
            vs[0] = 1;
            vs[1] = 0;
            return ml;
        }

        byte[] size = new byte[4];
        // Each record is a 4-byte big-endian length followed by that many parcel bytes; reading
        // stops at end of file.
        while (fis.read(size) != -1) {
            int s = readIntBE(size);
            byte[] dst = new byte[s];
            int readed = fis.read(dst);
            Parcel parcel = Parcel.obtain();
            // Only the bytes actually read are unmarshalled.
            parcel.unmarshall(dst, 0, readed);
            parcel.setDataPosition(0);
            Marker marker = new Marker(parcel);
            ml.add(marker);
            parcel.recycle();
        }
        return ml;
    }

    /**
     * Example: 0x01020304 gives {1, 2, 3, 4}.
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
     * Uses the same byte order as intToBytesBE, written into b at offset; b needs 4 bytes from
     * offset.
     */
    public static void writeIntBE(byte[] b,int offset,int i) {
        b[offset] = (byte) (i>>>24);
        b[offset+ 1] = (byte) (i>>>16);
        b[offset+ 2] = (byte) (i>>>8);
        b[offset+ 3] = (byte) i;
    }

    /**
     * Keeps only the low 24 bits of i.
     */
    public static void writeMediumBE(byte[] b,int offset, int i) {
        b[offset] = (byte) (i>>>16);
        b[offset+ 1] = (byte) (i>>>8);
        b[offset+ 2] = (byte) i;
    }

    /**
     * The result is unsigned, from 0 to 0xFFFFFF; each byte is masked so negative bytes do not
     * sign-extend.
     */
    public static int readMediumBE(byte[] b,int offset) {
        return ((b[offset] & 0xFF)<<16) | ((b[offset + 1] & 0xFF)<<8) | (b[offset + 2] & 0xFF);
    }

    /**
     * Writes the upper 32 bits first, then the lower 32, filling 8 bytes from offset.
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
     * Writes the lowest byte first; this is the inverse of readIntLE.
     */
    public static void writeIntLE(byte[] b,int offset,int i) {
        b[offset] = (byte) i;
        b[offset+ 1] = (byte) (i>>>8);
        b[offset+ 2] = (byte) (i>>>16);
        b[offset+ 3] = (byte) (i>>>24);
    }

    /**
     * Writes the lowest byte first and keeps only the low 24 bits.
     */
    public static void writeMediumLE(byte[] b,int offset,int i) {
        b[offset] = (byte) i;
        b[offset+ 1] = (byte) (i>>>8);
        b[offset+ 2] = (byte) (i>>>16);
    }

    /**
     * Reads the first four bytes of b. The 0xFF masks keep negative bytes from sign-extending, so
     * {0, 0, 0, (byte) 0x80} gives 128.
     */
    public static int readIntBE(byte[] b) {
        return ((b[0] & 0xFF)<<24) | ((b[1] & 0xFF)<<16) | ((b[2] & 0xFF)<<8) |
                (b[3] & 0xFF);

    }

    public static int readIntBE(byte[] b,int offset) {
        return ((b[offset] & 0xFF)<<24) | ((b[offset + 1] & 0xFF)<<16) | ((b[offset + 2] & 0xFF)<<8) |
                (b[offset + 3] & 0xFF);

    }

    /**
     * The 0xFFL masks make the shifts above 31 happen in long arithmetic. An int shift uses only
     * the low five bits of the count, so << 56 would act as << 24.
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
     * Little-endian: {1, 0, 0, 0} gives 1.
     */
    public static int readIntLE(byte[] b, int offset) {
        return (b[offset] & 0xFF) | ((b[offset + 1] & 0xFF) << 8) |
                ((b[offset + 2] & 0xFF) << 16) |
                ((b[offset + 3] & 0xFF) << 24);
    }

    /**
     * Lines that SpeechSegment.parse rejects with null are skipped. An exception stops reading and
     * returns the segments read so far. A null path or a missing file gives an empty list.
     */
    public static ArrayList<SpeechSegment> readLines(String filePath) {
        ArrayList<SpeechSegment> sl = new ArrayList<>();
        if(filePath == null) {
            return sl;
        }
        File file = new File(filePath);
        if(!file.exists()) {
            return sl;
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
                SpeechSegment ss = SpeechSegment.parse(line);
                if(ss != null) {
                    sl.add(ss);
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
        return sl;
    }

    /**
     * Returns false for null or empty input without touching the file. Uses the platform default
     * charset and line separator; readLines also decodes with the default charset.
     */
    public static boolean writeLines(ArrayList<SpeechSegment> ss,File file,boolean append) {
        if(ss == null || file == null || ss.size() == 0) {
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
            for(SpeechSegment s : ss) {
                line = s.serialize();
                bw.write(line);
                bw.newLine();
            }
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
     * Returns the duration in milliseconds from the metadata, or 0 when the source cannot be
     * opened or has no duration (parseLong(null) throws and lands in the catch). The retriever is
     * released in every case.
     */
    public static long getAudioDuration(String path) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(path);
            return Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        }catch (Exception e){
            return 0;
        }finally {
            mmr.release();
        }
    }

    /**
     * setPackage limits the intent to one store app, while a blank marketPkg lets the system
     * choose. A missing handler is swallowed.
     */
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
        if (title != null) {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        activity.startActivity(Intent.createChooser(shareIntent, getStringRes(R.string.share_to)));
    }

    /**
     * Returns false when no app accepts the mailto intent, because startActivity throws in that
     * case.
     */
    public static boolean sendEmail(Activity activity) {
        try {
            Intent i = new Intent(Intent.ACTION_SENDTO);
            i.setData(Uri.parse("mailto:" + getStringRes(R.string.email)));
            activity.startActivity(i);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * One path is sent with ACTION_SEND and several with ACTION_SEND_MULTIPLE. The chooser is
     * started from the application context, which requires FLAG_ACTIVITY_NEW_TASK.
     */
    public static boolean shareFiles(ArrayList<String> pathes) {
        Context c = App.appContext;
        int len = pathes == null ? 0 : pathes.size();
        if(c == null || len == 0) {
            return false;
        }
        try{
            Intent intent = new Intent(Intent.ACTION_VIEW);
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
            // setFlags comes before addFlags so the read grant is not overwritten.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            c.startActivity(intent);
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Resolution order: raw URIs by path if the file exists; document URIs from the external
     * storage, downloads and media providers; other content URIs by the DATA column; file URIs by
     * path. If none gives a path, the content is copied into tempDir as "import_" plus the URI's
     * last path segment, with ".aac" added when that name has no dot, overwriting any file of the
     * same name. Returns null when the stream cannot be opened or the copy fails.
     */
    public static String getPathFromUri(Context context, Uri uri, File tempDir) {
        if (uri == null) {
            return null;
        }
        String path = null;
        if ("raw".equalsIgnoreCase(uri.getScheme())) {
            path = uri.getPath();
            if(path != null && !new File(path).exists()) {
                path = null;
            }
        }else{
            if(DocumentsContract.isDocumentUri(context, uri)) {
                if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                    String docId = DocumentsContract.getDocumentId(uri);
                    String[] split = docId.split(":");
                    String type = split[0];

                    // Only the primary volume is mapped; other volumes fall through to the copy
                    // below.
                    if ("primary".equalsIgnoreCase(type)) {
                        path = Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    String id = DocumentsContract.getDocumentId(uri);
                    try {
                        // A non-numeric document id makes Long.valueOf throw, which also falls
                        // through to the copy.
                        Uri ctUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                        path = queryDataColumn(context, ctUri, null,null);
                    }catch (Exception e) {
                        path = null;
                    }
                } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    String docId = DocumentsContract.getDocumentId(uri);
                    String[] split = docId.split(":");
                    String type = split[0];

                    Uri ctUri = null;
                    // Any other type leaves ctUri null. queryDataColumn then returns null, so the
                    // copy below is used.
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
                if ("content".equalsIgnoreCase(uri.getScheme())) {
                    path = queryDataColumn(context, uri, null, null);
                } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                    path = uri.getPath();
                }
            }
        }
        if(path == null) {
            try {
                InputStream in = context.getContentResolver().openInputStream(uri);
                if(in == null) {
                    return null;
                }
                // Without a path on the URI nothing is copied, and the method returns null.
                String srcPath = uri.getPath();
                if (srcPath != null) {
                    if(!tempDir.exists()) {
                        tempDir.mkdirs();
                    }
                    String audioName = new File(srcPath).getName();
                    if(!audioName.contains(".")) {
                        audioName += ".aac";
                    }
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
     * Returns the DATA value of the first row, or null when the query fails, finds no row, or
     * lacks the column. The cursor is always closed.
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
     * The AES key is the lowercase MD5 hex of the configured key string: 32 ASCII characters, so
     * 32 key bytes (AES-256). The IV string must encode to 16 bytes. With NOPADDING, the
     * Base64-decoded input must be a multiple of 16 bytes. On any failure, value is returned
     * unchanged apart from trim().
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
        // trim() removes leading and trailing characters up to U+0020, which also strips zero
        // bytes filling out the last block.
        value = value.trim();

        // remove the key
        key.clear();

        return value;
    }

    /**
     * Returns 32 lowercase hex characters. Returns "" for null or empty input, and when MD5 is
     * unavailable.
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
                // toHexString drops leading zeros, so 0x0a would give "a"; the padding keeps two
                // characters per byte.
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
     * Writes with the platform default charset and returns false on any failure.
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
     * Decodes with the platform default charset. Returns null when the file is missing or reading
     * fails.
     */
    public static String readFileText(File file) {
        if(file == null || !file.exists()) {
            return null;
        }
        try {
            FileInputStream fis = new FileInputStream(file);
            StringBuilder sb = new StringBuilder();
            byte[] bb = new byte[1024];
            int len = 0;
            while ((len = fis.read(bb)) != -1) {
                sb.append(new String(bb, 0, len));
            }
            return sb.toString();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Deletes children depth first, then the entry itself. Returns true when nothing exists at
     * file; otherwise the result is that of the final delete(), which fails for a directory if any
     * child could not be removed.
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

    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // Android 7 以上的版本
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * Acts only when v is the view the input method is currently serving.
     */
    public static void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) App.appContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (imm.isActive(v)) {
            imm.hideSoftInputFromWindow(v.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The keyboard is requested only when v accepted focus.
     */
    public static void requestFocusAndShowKeyboard(final View v) {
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
     * Strips the last extension from the file name: "a.b.mp3" gives "a.b", and ".nomedia" gives
     * "".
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
     * Returns the text from the last dot of path, dot included, lowercased: "Rec.MP3" gives
     * ".mp3". Returns null when there is no dot.
     */
    public static String getExtension(String path) {
        int index = path.lastIndexOf('.');
        if(index < 0) {
            return null;
        }
        return path.substring(index).toLowerCase();
    }

    /**
     * An existing target file is kept and false is returned unless overwriteExist is set. With
     * recursive, directories are copied child by child, and failures of individual children are
     * ignored. With move, the source is deleted only after its copy finished without an
     * IOException.
     */
    public static boolean copyPath(String from, String to, boolean move, boolean overwriteExist,boolean recursive) {
        File fromFile = new File(from);
        if(!fromFile.exists()) {
            return false;
        }
        File toFile = new File(to);
        if(toFile.exists() && fromFile.isFile() && toFile.isFile() && !overwriteExist) {
            return false;
        }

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
                // Copies in 500 KB chunks.
                byte[] data = new byte[512000];
                int len = 0;
                try {
                    while ((len = in.read(data)) != -1) {
                        out.write(data, 0, len);
                    }
                }catch (IOException e) {
                    success = false;
                }
                if(!success) {
                    return false;
                }
                if(move) {
                    deleteRecursively(fromFile);
                }
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    /**
     * When the file is not yet executable, adds the owner, group and others execute bits to its
     * existing POSIX permissions, then reports canExecute(). Skipped, returning true, when q.e()
     * is below 7.
     */
    public static boolean makeExecutable(File file) throws IOException {
        int javaVersion = e.a.j1.a.a.b.g.a0.q.e();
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

    /**
     * Uses right-to-left only when the manifest enables RTL support and the default locale is
     * written right to left.
     */
    public static boolean isRtl(Context context) {
        boolean appSupportsRtl = (context.getApplicationInfo().flags &
                ApplicationInfo.FLAG_SUPPORTS_RTL) == ApplicationInfo.FLAG_SUPPORTS_RTL;
        boolean localeRequiresRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
        boolean isUseRtl = appSupportsRtl && localeRequiresRtl;
        return isUseRtl;
    }

    public static boolean isAndroidRuntime(ClassLoader loader) {
        try {
            // With initialize set to false, the class is only looked up and its static
            // initialisers do not run.
            Class.forName("android.app.Application", false, loader);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Loads the ALPN class through the bootstrap loader (the null loader) and runs its
     * initialiser. A failure is stored in alpnError, and a later success does not clear it. This
     * locks the same class as getAlpnUnavailabilityCause and isNpnAvailable.
     */
    public static boolean initAlpn() {
        synchronized (e.a.j1.a.a.a.a.q.class) {
            try {
                Class.forName("org.eclipse.jetty.alpn.ALPN", true, null);
            } catch (ClassNotFoundException e) {
                alpnError = e;
                return false;
            }
        }
        return true;
    }

    public static boolean isGlobalUnset(){
        return e.a.j1.a.a.a.a.q.a.a == null;
    }

    public static m1 createFactory() {
        if (q2.e == null) {
            return new q2();
        }
        return new e.a.h1.i();
    }

    /**
     * True when any path segment is exactly "video"; a segment such as "videos" does not match.
     */
    public static boolean isVideoUri(Uri uri) {
        String dirName = "video";
        List<String> segments = uri.getPathSegments();
        return segments.contains(dirName);
    }

    /**
     * Returns queue.a() minus queue.b(). queue.b() is read again after queue.a(), and the whole
     * read is retried until both reads of queue.b() agree, so the two values are not mixed from
     * different updates. Results above Integer.MAX_VALUE are capped, while a negative difference
     * is returned as is.
     */
    public static int clockDelta(e.a.j1.a.a.b.g.a0.d0.a.a.a.j queue) {
        long before = queue.b();
        long producer = queue.a();
        while (true) {
            long after = queue.b();
            if (before == after) {
                long delta = producer - after;
                if (delta > 2147483647L) {
                    return Integer.MAX_VALUE;
                }
                return (int) delta;
            }
            before = after;
            producer = queue.a();
        }
    }

    /**
     * The first call stores the application context in App.appContext, and later calls leave it
     * unchanged. A negative saved language id means "follow the device", so baseContext is
     * returned unchanged; otherwise it is wrapped with the saved locale.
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
     * Falls back to the device locale when the id is negative or matches no known language.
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
            if(languageId == LanguageManager.Language.getId(l)){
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
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? App.instance.getResources().getConfiguration().getLocales().get(0)
                : App.instance.getResources().getConfiguration().locale;
    }

    /**
     * Changes the process-wide default Locale as well as baseContext's resources. On 7.1 and later
     * a new configuration context is returned. updateConfiguration is applied on every version, so
     * the original resources follow as well.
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
     * Follows the same steps as withLocale using FeedbackManager's locale, but returns null rather
     * than baseContext when that locale is unset.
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
     * Never returns null: without a span in the current context, the fallback e.b.c.i.e_4 is
     * returned.
     */
    public static Span getCurrentSpan() {
        e.a.p context = e.a.p.o();
        e.a.p.e_2<Span> key = e.b.c.x.a.a;
        checkNotNull(context, "context");
        Span span = key.a(context);
        return span == null ? e.b.c.i.e_4 : span;
    }

    /**
     * Does nothing when q.e() is below 7.
     */
    public static void addSuppressed(Throwable target, Throwable suppressed) {
        if (e.a.j1.a.a.b.g.a0.q.e() < 7) {
            return;
        }
        target.addSuppressed(suppressed);
    }

    /**
     * suppressed is emptied even when addSuppressed skips the additions.
     */
    public static void addSuppressedAndClear(Throwable target, List<Throwable> suppressed) {
        for (Throwable t : suppressed) {
            addSuppressed(target, t);
        }
        suppressed.clear();
    }

    public static float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, App.appContext.getResources().getDisplayMetrics());
    }

    public static float sp2px(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, App.appContext.getResources().getDisplayMetrics());
    }

    /**
     * Truncates toward zero: 1.5 dp at a density of 2.625 is 3.9375 px, which becomes 3.
     */
    public static int dp2pxInt(float dp) {
        return (int) dp2px(dp);
    }

    /**
     * Returns a random UUID created on first use and kept in the "dev_id" preferences, then cached
     * in deviceId for the rest of the process. An empty stored value counts as missing and is
     * replaced.
     */
    public static String getDeviceId(Context context) {
        if (deviceId == null) {
            SharedPreferences prefs = context.getSharedPreferences("dev_id", 0);
            String id = prefs.getString("app_dev_id", null);
            if (id == null || id.length() == 0) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("app_dev_id", id).apply();
            }
            deviceId = id;
        }
        return deviceId;
    }

    /**
     * Tries each parser in list order on the same stream and returns the first answer other than
     * UNKNOWN. mark(5242880) lets each parser read up to 5 MiB before reset() rewinds the stream
     * for the next one. reset runs in finally, so a parser that throws still leaves the stream
     * rewound before the exception propagates.
     */
    public static ImageHeaderParser.ImageType getImageType(List<ImageHeaderParser> parsers, InputStream stream,
            d.b.a.k.i.b0.b arrayPool) throws IOException {
        if (stream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!stream.markSupported()) {
            stream = new d.b.a.k.k.c.u(stream, arrayPool);
        }
        stream.mark(5242880);
        int size = parsers.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser parser = parsers.get(i);
            ImageHeaderParser.ImageType type;
            try {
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

    /**
     * Uses the same scheme as getImageType: -1 means unknown, and the first other result wins.
     */
    public static int getOrientation(List<ImageHeaderParser> parsers, InputStream stream, d.b.a.k.i.b0.b arrayPool)
            throws IOException {
        int orientation = -1;
        if (stream == null) {
            return -1;
        }
        if (!stream.markSupported()) {
            stream = new d.b.a.k.k.c.u(stream, arrayPool);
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

    /**
     * Inflates animator XML recursively. Returns the last animator created at this level and, when
     * parent is not null, adds every animator created at this level to parent. An unknown element
     * name throws a RuntimeException.
     */
    public static Animator createAnimatorFromXml(Context context, Resources res, Resources.Theme theme,
            XmlPullParser parser, AttributeSet attrs, AnimatorSet parent, int sequenceOrdering, float pixelSize)
            throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        Animator anim = null;
        ArrayList<Animator> childAnims = null;
        while (true) {
            int type = parser.next();
            // Stops at the closing tag of the element that was current on entry, or at the end of
            // the document; only then are the collected children attached to parent. A
            // sequenceOrdering of 0 plays them together, and any other value plays them one after
            // another.
            if (type == XmlPullParser.END_TAG && parser.getDepth() <= depth || type == XmlPullParser.END_DOCUMENT) {
                if (parent != null && childAnims != null) {
                    Animator[] animators = new Animator[childAnims.size()];
                    int index = 0;
                    Iterator<Animator> iterator = childAnims.iterator();
                    while (iterator.hasNext()) {
                        animators[index] = iterator.next();
                        index++;
                    }
                    if (sequenceOrdering == 0) {
                        parent.playTogether(animators);
                    } else {
                        parent.playSequentially(animators);
                    }
                }
                return anim;
            }
            if (type != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            boolean gotValues = false;
            if (name.equals("objectAnimator")) {
                ValueAnimator objectAnimator = new ObjectAnimator();
                loadAnimator(context, res, theme, attrs, objectAnimator, pixelSize, parser);
                anim = objectAnimator;
            } else if (name.equals("animator")) {
                anim = loadAnimator(context, res, theme, attrs, null, pixelSize, parser);
            } else if (name.equals("set")) {
                AnimatorSet animatorSet = new AnimatorSet();
                TypedArray array = c.b.a.m.i.a(res, theme, attrs, c.u.a.a.a.h);
                // The nested call fills animatorSet with the set's children, using the set's
                // "ordering" attribute (default 0, played together).
                createAnimatorFromXml(context, res, theme, parser, attrs, animatorSet,
                        c.b.a.m.i.b(array, parser, "ordering", 0, 0), pixelSize);
                array.recycle();
                anim = animatorSet;
            } else {
                if (!name.equals("propertyValuesHolder")) {
                    throw new RuntimeException("Unknown animator name: " + parser.getName());
                }
                AttributeSet holderAttrs = Xml.asAttributeSet(parser);
                ArrayList<PropertyValuesHolder> holderList = null;
                while (true) {
                    int eventType = parser.getEventType();
                    if (eventType == XmlPullParser.END_TAG || eventType == XmlPullParser.END_DOCUMENT) {
                        break;
                    }
                    if (eventType != XmlPullParser.START_TAG) {
                        parser.next();
                        continue;
                    }
                    if (parser.getName().equals("propertyValuesHolder")) {
                        TypedArray array = c.b.a.m.i.a(res, theme, holderAttrs, c.u.a.a.a.i);
                        String propertyName = c.b.a.m.i.a(array, parser, "propertyName", 3);
                        int valueType = c.b.a.m.i.b(array, parser, "valueType", 2, 4);
                        ArrayList<Keyframe> keyframes = null;
                        int keyframeValueType = valueType;
                        while (true) {
                            int next = parser.next();
                            if (next == XmlPullParser.END_TAG || next == XmlPullParser.END_DOCUMENT) {
                                break;
                            }
                            if (parser.getName().equals("keyframe")) {
                                // valueType 4 leaves the type open, and the first keyframe decides
                                // it for the whole holder: a color value selects 3, anything else
                                // 0. keyframeValueType keeps that choice for the remaining
                                // keyframes.
                                if (keyframeValueType == 4) {
                                    TypedArray typeArray = c.b.a.m.i.a(res, theme, Xml.asAttributeSet(parser),
                                            c.u.a.a.a.j);
                                    TypedValue typeValue = c.b.a.m.i.b(typeArray, parser, "value", 0);
                                    if (typeValue != null && isColorType(typeValue.type)) {
                                        keyframeValueType = 3;
                                    } else {
                                        keyframeValueType = 0;
                                    }
                                    typeArray.recycle();
                                }
                                TypedArray keyframeArray = c.b.a.m.i.a(res, theme, Xml.asAttributeSet(parser),
                                        c.u.a.a.a.j);
                                float fraction = c.b.a.m.i.a(keyframeArray, parser, "fraction", 3, -1.0F);
                                TypedValue value = c.b.a.m.i.b(keyframeArray, parser, "value", 0);
                                boolean hasValue = value != null;
                                int keyframeType;
                                if (keyframeValueType == 4) {
                                    if (hasValue && isColorType(value.type)) {
                                        keyframeType = 3;
                                    } else {
                                        keyframeType = 0;
                                    }
                                } else {
                                    keyframeType = keyframeValueType;
                                }
                                Keyframe keyframe;
                                if (hasValue) {
                                    // Type 0 builds a float keyframe, and types 1 and 3 build an
                                    // int keyframe. For any other type the keyframe stays null and
                                    // is not added to the list.
                                    if (keyframeType == 0) {
                                        keyframe = Keyframe.ofFloat(fraction,
                                                c.b.a.m.i.a(keyframeArray, parser, "value", 0, 0.0F));
                                    } else if (keyframeType == 1 || keyframeType == 3) {
                                        keyframe = Keyframe.ofInt(fraction,
                                                c.b.a.m.i.b(keyframeArray, parser, "value", 0, 0));
                                    } else {
                                        keyframe = null;
                                    }
                                } else {
                                    // Without a value, only a float keyframe (type 0) or an int
                                    // keyframe is created, holding just the fraction.
                                    keyframe = keyframeType == 0 ? Keyframe.ofFloat(fraction) : Keyframe.ofInt(fraction);
                                }
                                int interpolatorId = c.b.a.m.i.c(keyframeArray, parser, "interpolator", 1, 0);
                                if (interpolatorId > 0) {
                                    keyframe.setInterpolator(loadInterpolator(context, interpolatorId));
                                }
                                keyframeArray.recycle();
                                if (keyframe != null) {
                                    if (keyframes == null) {
                                        keyframes = new ArrayList<>();
                                    }
                                    keyframes.add(keyframe);
                                }
                                parser.next();
                            }
                        }
                        int count;
                        PropertyValuesHolder holder;
                        // A keyframe read without a fraction carries -1, the default passed when
                        // reading "fraction". This block makes the list start at 0 and end at 1,
                        // then spreads the unset fractions evenly.
                        if (keyframes != null && (count = keyframes.size()) > 0) {
                            Keyframe firstKeyframe = keyframes.get(0);
                            Keyframe lastKeyframe = keyframes.get(count - 1);
                            float endFraction = lastKeyframe.getFraction();
                            // A last keyframe with no fraction is pinned to 1. One that ends
                            // early, say at 0.8, gets a new keyframe of the same type appended at
                            // 1, so the animation still spans its whole duration.
                            if (endFraction < 1.0F) {
                                if (endFraction < 0.0F) {
                                    lastKeyframe.setFraction(1.0F);
                                } else {
                                    keyframes.add(keyframes.size(), createNewKeyframe(lastKeyframe, 1.0F));
                                    count++;
                                }
                            }
                            // The same rule applies at the start: an unset first fraction becomes
                            // 0, and a positive one such as 0.2 gets a new keyframe inserted at 0.
                            // count tracks both insertions so the array below holds every
                            // keyframe.
                            float startFraction = firstKeyframe.getFraction();
                            if (startFraction != 0.0F) {
                                if (startFraction < 0.0F) {
                                    firstKeyframe.setFraction(0.0F);
                                } else {
                                    keyframes.add(0, createNewKeyframe(firstKeyframe, 0.0F));
                                    count++;
                                }
                            }
                            Keyframe[] keyframeArray = new Keyframe[count];
                            keyframes.toArray(keyframeArray);
                            // keyframes without a fraction are spread evenly between their neighbours
                            for (int i = 0; i < count; i++) {
                                Keyframe keyframe = keyframeArray[i];
                                float fraction = keyframe.getFraction();
                                float newFraction = 0.0F;
                                if (fraction < 0.0F) {
                                    if (i != 0) {
                                        int lastIndex = count - 1;
                                        newFraction = 1.0F;
                                        if (i != lastIndex) {
                                            int endIndex = i;
                                            // Finds the run of consecutive unset fractions that
                                            // starts at i. The search stops before the last index,
                                            // which is already 1 or more.
                                            for (int j = i + 1; j < lastIndex && !(keyframeArray[j].getFraction() >= 0.0F); j++) {
                                                endIndex = j;
                                            }
                                            // Splits the span between the set neighbour on the
                                            // left and the first set one on the right into equal
                                            // steps. For example, fractions 0, -1, -1, 1 give a
                                            // gap of (1 - 0) / 3, so the middle two become 0.333
                                            // and 0.667.
                                            float gap = (keyframeArray[endIndex + 1].getFraction()
                                                    - keyframeArray[i - 1].getFraction()) / (endIndex - i + 2);
                                            for (int j = i; j <= endIndex; j++) {
                                                keyframeArray[j].setFraction(keyframeArray[j - 1].getFraction() + gap);
                                            }
                                            // The whole run has been filled, so later iterations
                                            // see those keyframes as set and skip them.
                                            continue;
                                        }
                                    }
                                    keyframe.setFraction(newFraction);
                                }
                            }
                            holder = PropertyValuesHolder.ofKeyframe(propertyName, keyframeArray);
                            // Type 3 holders get the evaluator from c.u.a.a.e_2.a() in place of
                            // the default integer interpolation.
                            if (keyframeValueType == 3) {
                                holder.setEvaluator(c.u.a.a.e_2.a());
                            }
                        } else {
                            holder = null;
                        }
                        // With no usable keyframes, the holder falls back to the from/to values at
                        // indices 0 and 1 of array.
                        if (holder == null) {
                            holder = getPropertyValuesHolder(array, valueType, 0, 1, propertyName);
                        }
                        if (holder != null) {
                            if (holderList == null) {
                                holderList = new ArrayList<>();
                            }
                            holderList.add(holder);
                        }
                        array.recycle();
                    }
                    parser.next();
                }
                PropertyValuesHolder[] holders;
                if (holderList != null) {
                    int size = holderList.size();
                    holders = new PropertyValuesHolder[size];
                    for (int i = 0; i < size; i++) {
                        holders[i] = holderList.get(i);
                    }
                } else {
                    holders = null;
                }
                // Holders are attached to the animator created by the preceding sibling element,
                // but only if it is a ValueAnimator; otherwise they are dropped.
                if (holders != null && anim instanceof ValueAnimator) {
                    ((ValueAnimator) anim).setValues(holders);
                }
                // Marks this element as consumed, so it is not added to the parent's child list.
                gotValues = true;
            }
            if (parent != null && !gotValues) {
                if (childAnims == null) {
                    childAnims = new ArrayList<>();
                }
                childAnims.add(anim);
            }
        }
    }

    /**
     * Reads the animator attributes into anim, or into a new ValueAnimator when anim is null. The
     * defaults are a duration of 300 ms, a start offset of 0, a repeat count of 0 and a repeat
     * mode of 1 (ValueAnimator.RESTART).
     */
    public static ValueAnimator loadAnimator(Context context, Resources res, Resources.Theme theme, AttributeSet attrs,
            ValueAnimator anim, float pixelSize, XmlPullParser parser) throws Resources.NotFoundException {
        TypedArray array = c.b.a.m.i.a(res, theme, attrs, c.u.a.a.a.g);
        TypedArray objectArray = c.b.a.m.i.a(res, theme, attrs, c.u.a.a.a.k);
        ValueAnimator animator;
        if (anim == null) {
            animator = new ValueAnimator();
        } else {
            animator = anim;
        }
        long duration = c.b.a.m.i.b(array, parser, "duration", 1, 300);
        int contourIndex = 0;
        long startDelay = c.b.a.m.i.b(array, parser, "startOffset", 2, 0);
        int valueType = c.b.a.m.i.b(array, parser, "valueType", 7, 4);
        // valueFrom and valueTo are read only when both attributes are present on the element.
        if (c.b.a.m.i.a(parser, "valueFrom") && c.b.a.m.i.a(parser, "valueTo")) {
            if (valueType == 4) {
                TypedValue fromValue = array.peekValue(5);
                boolean hasFrom = fromValue != null;
                int fromType = hasFrom ? fromValue.type : 0;
                TypedValue toValue = array.peekValue(6);
                boolean hasTo = toValue != null;
                int toType = hasTo ? toValue.type : 0;
                if (hasFrom && isColorType(fromType) || hasTo && isColorType(toType)) {
                    valueType = 3;
                } else {
                    valueType = 0;
                }
            }
            PropertyValuesHolder holder = getPropertyValuesHolder(array, valueType, 5, 6, "");
            if (holder != null) {
                animator.setValues(holder);
            }
        }
        animator.setDuration(duration);
        animator.setStartDelay(startDelay);
        animator.setRepeatCount(c.b.a.m.i.b(array, parser, "repeatCount", 3, 0));
        animator.setRepeatMode(c.b.a.m.i.b(array, parser, "repeatMode", 4, 1));
        if (objectArray != null) {
            ObjectAnimator objectAnimator = (ObjectAnimator) animator;
            String pathData = c.b.a.m.i.a(objectArray, parser, "pathData", 1);
            if (pathData != null) {
                String propertyXName = c.b.a.m.i.a(objectArray, parser, "propertyXName", 2);
                String propertyYName = c.b.a.m.i.a(objectArray, parser, "propertyYName", 3);
                if (propertyXName == null && propertyYName == null) {
                    throw new InflateException(objectArray.getPositionDescription()
                            + " propertyXName or propertyYName is needed for PathData");
                }
                android.graphics.Path path = c.b.a.m.i.b(pathData);
                // The sampling tolerance is half a pixel. With pixelSize 1, a path of length 20
                // yields min(100, 20 / 0.5 + 1) = 41 points spaced 0.5 apart. Longer paths are
                // capped at 100 points, so the spacing grows instead.
                float error = 0.5F * pixelSize;
                PathMeasure measure = new PathMeasure(path, false);
                // Cumulative contour lengths with a leading 0. For example, contours of length 10
                // and 5 give [0, 10, 15], and entry k is where contour k starts on the combined
                // distance.
                ArrayList<Float> contourLengths = new ArrayList<>();
                contourLengths.add(Float.valueOf(0.0F));
                float totalLength = 0.0F;
                do {
                    totalLength += measure.getLength();
                    contourLengths.add(Float.valueOf(totalLength));
                } while (measure.nextContour());
                // A second PathMeasure walks the contours in step with contourIndex, because the
                // first one has already been advanced past the last contour.
                PathMeasure pathMeasure = new PathMeasure(path, false);
                int numPoints = Math.min(100, (int) (totalLength / error) + 1);
                float[] xValues = new float[numPoints];
                float[] yValues = new float[numPoints];
                float[] position = new float[2];
                float step = totalLength / (numPoints - 1);
                float currentDistance = 0.0F;
                for (int i = 0; i < numPoints; i++) {
                    // getPosTan takes a distance within the current contour, so the start of that
                    // contour is subtracted first.
                    pathMeasure.getPosTan(currentDistance - contourLengths.get(contourIndex), position, null);
                    xValues[i] = position[0];
                    yValues[i] = position[1];
                    currentDistance += step;
                    int nextIndex = contourIndex + 1;
                    if (nextIndex < contourLengths.size() && currentDistance > contourLengths.get(nextIndex)) {
                        pathMeasure.nextContour();
                        contourIndex = nextIndex;
                    }
                }
                PropertyValuesHolder xHolder = null;
                PropertyValuesHolder yHolder = null;
                if (propertyXName != null) {
                    xHolder = PropertyValuesHolder.ofFloat(propertyXName, xValues);
                }
                if (propertyYName != null) {
                    yHolder = PropertyValuesHolder.ofFloat(propertyYName, yValues);
                }
                // At least one of the two names is non-null here, as checked above.
                if (xHolder == null) {
                    objectAnimator.setValues(yHolder);
                } else if (yHolder == null) {
                    objectAnimator.setValues(xHolder);
                } else {
                    objectAnimator.setValues(xHolder, yHolder);
                }
            } else {
                objectAnimator.setPropertyName(c.b.a.m.i.a(objectArray, parser, "propertyName", 0));
            }
        }
        int interpolatorId = c.b.a.m.i.c(array, parser, "interpolator", 0, 0);
        if (interpolatorId > 0) {
            animator.setInterpolator(loadInterpolator(context, interpolatorId));
        }
        array.recycle();
        if (objectArray != null) {
            objectArray.recycle();
        }
        return animator;
    }

    /**
     * Builds a holder from the values at fromId and toId. valueType 0 gives floats, 1 gives ints,
     * 2 gives path morphing, 3 gives ints with the color evaluator, and 4 picks 3 when either
     * value is a color and 0 otherwise. A single present value yields a one-value holder. When no
     * value is present, int and path types yield null.
     */
    public static PropertyValuesHolder getPropertyValuesHolder(TypedArray array, int valueType, int fromId, int toId,
            String propertyName) {
        TypedValue fromValue = array.peekValue(fromId);
        boolean hasFrom = fromValue != null;
        int fromType = hasFrom ? fromValue.type : 0;
        TypedValue toValue = array.peekValue(toId);
        boolean hasTo = toValue != null;
        int toType = hasTo ? toValue.type : 0;
        if (valueType == 4) {
            if (hasFrom && isColorType(fromType) || hasTo && isColorType(toType)) {
                valueType = 3;
            } else {
                valueType = 0;
            }
        }
        boolean isFloat = valueType == 0;
        PropertyValuesHolder holder = null;
        if (valueType == 2) {
            String fromPath = array.getString(fromId);
            String toPath = array.getString(toId);
            c.h.c.c_2[] nodesFrom = c.b.a.m.i.a(fromPath);
            c.h.c.c_2[] nodesTo = c.b.a.m.i.a(toPath);
            // Two path values must pass the c.b.a.m.i.a check, or inflation fails with an
            // InflateException.
            if (nodesFrom != null || nodesTo != null) {
                if (nodesFrom != null) {
                    c.u.a.a.d_2 evaluator = new c.u.a.a.d_2();
                    if (nodesTo != null) {
                        if (!c.b.a.m.i.a(nodesFrom, nodesTo)) {
                            throw new InflateException(" Can't morph from " + fromPath + " to " + toPath);
                        }
                        holder = PropertyValuesHolder.ofObject(propertyName, evaluator, nodesFrom, nodesTo);
                    } else {
                        holder = PropertyValuesHolder.ofObject(propertyName, evaluator, new Object[]{nodesFrom});
                    }
                } else if (nodesTo != null) {
                    holder = PropertyValuesHolder.ofObject(propertyName, new c.u.a.a.d_2(), new Object[]{nodesTo});
                }
            }
        } else {
            c.u.a.a.e_2 evaluator;
            if (valueType == 3) {
                evaluator = c.u.a.a.e_2.a_4;
            } else {
                evaluator = null;
            }
            if (isFloat) {
                if (hasFrom) {
                    float fromFloat;
                    // Type 5 is TypedValue.TYPE_DIMENSION, read with getDimension so that units
                    // such as dp become pixels; other types are read as plain floats.
                    if (fromType == 5) {
                        fromFloat = array.getDimension(fromId, 0.0F);
                    } else {
                        fromFloat = array.getFloat(fromId, 0.0F);
                    }
                    holder = hasTo
                            ? PropertyValuesHolder.ofFloat(propertyName, fromFloat,
                            toType == 5 ? array.getDimension(toId, 0.0F) : array.getFloat(toId, 0.0F))
                            : PropertyValuesHolder.ofFloat(propertyName, fromFloat);
                } else {
                    holder = PropertyValuesHolder.ofFloat(propertyName,
                            toType == 5 ? array.getDimension(toId, 0.0F) : array.getFloat(toId, 0.0F));
                }
            } else if (hasFrom) {
                int fromInt;
                if (fromType == 5) {
                    // Dimensions are truncated to whole pixels, colors are read as ARGB ints, and
                    // anything else is read as a plain int.
                    fromInt = (int) array.getDimension(fromId, 0.0F);
                } else if (isColorType(fromType)) {
                    fromInt = array.getColor(fromId, 0);
                } else {
                    fromInt = array.getInt(fromId, 0);
                }
                holder = hasTo
                        ? PropertyValuesHolder.ofInt(propertyName, fromInt,
                        toType == 5 ? (int) array.getDimension(toId, 0.0F)
                        : isColorType(toType) ? array.getColor(toId, 0) : array.getInt(toId, 0))
                        : PropertyValuesHolder.ofInt(propertyName, fromInt);
            } else if (hasTo) {
                holder = PropertyValuesHolder.ofInt(propertyName,
                        toType == 5 ? (int) array.getDimension(toId, 0.0F)
                        : isColorType(toType) ? array.getColor(toId, 0) : array.getInt(toId, 0));
            }
            if (holder != null && evaluator != null) {
                holder.setEvaluator(evaluator);
            }
        }
        return holder;
    }

    /**
     * Creates a keyframe of the same value type as sample at the given fraction, without copying
     * its value or interpolator.
     */
    public static Keyframe createNewKeyframe(Keyframe sample, float fraction) {
        return sample.getType() == float.class ? Keyframe.ofFloat(fraction)
                : sample.getType() == int.class ? Keyframe.ofInt(fraction) : Keyframe.ofObject(fraction);
    }

    public static Interpolator loadInterpolator(Context context, int id) throws Resources.NotFoundException {
        int sdkInt = Build.VERSION.SDK_INT;
        return AnimationUtils.loadInterpolator(context, id);
    }

    /**
     * 28 to 31 is the inclusive range TypedValue.TYPE_FIRST_COLOR_INT through TYPE_LAST_COLOR_INT.
     */
    public static boolean isColorType(int type) {
        return type >= 28 && type <= 31;
    }

    /**
     * On Android, only the hardcoded classes are instantiated, in their given order, and any one
     * that fails aborts with ServiceConfigurationError. Elsewhere ServiceLoader is used with
     * loader, falling back to the default loader when that finds nothing. Candidates rejected by
     * priorityAccessor.a are dropped; the rest are sorted in reverse of the z0 ordering and
     * returned as an unmodifiable list.
     */
    public static <T> List<T> loadAll(Class<T> klass, Iterable<Class<?>> hardcoded, ClassLoader loader,
            a1<T> priorityAccessor) {
        boolean isAndroid = false;
        try {
            Class.forName("android.app.Application", false, loader);
            isAndroid = true;
        } catch (Exception e) {}
        Iterable<T> candidates;
        if (isAndroid) {
            ArrayList<T> instances = new ArrayList<>();
            candidates = instances;
            for (Class<?> candidate : hardcoded) {
                T instance;
                try {
                    instance = candidate.asSubclass(klass).getConstructor().newInstance();
                } catch (Throwable t) {
                    throw new ServiceConfigurationError(String.format("Provider %s could not be instantiated %s",
                            candidate.getName(), t), t);
                }
                instances.add(instance);
            }
        } else {
            candidates = ServiceLoader.load(klass, loader);
            if (!candidates.iterator().hasNext()) {
                candidates = ServiceLoader.load(klass);
            }
        }
        List<T> list = new ArrayList<>();
        for (T candidate : candidates) {
            if (!priorityAccessor.a(candidate)) {
                continue;
            }
            list.add(candidate);
        }
        Collections.sort(list, Collections.reverseOrder(new z0(priorityAccessor)));
        return Collections.unmodifiableList(list);
    }

    /**
     * Returns null when no candidate remains; otherwise returns the first element in loadAll's
     * order.
     */
    public static <T> T loadFirst(Class<T> klass, Iterable<Class<?>> hardcoded, ClassLoader loader,
            a1<T> priorityAccessor) {
        List<T> list = loadAll(klass, hardcoded, loader, priorityAccessor);
        if (list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    /**
     * Needs a public no-argument constructor. Any failure, including klass not being a subtype of
     * type, becomes a ServiceConfigurationError.
     */
    public static <T> T createProvider(Class<?> klass, Class<T> type) {
        try {
            return klass.asSubclass(type).getConstructor().newInstance();
        } catch (Exception e) {
            throw new ServiceConfigurationError("Provider " + klass.getName() + " could not be instantiated.", e);
        }
    }

    public static SharedPreferences getRatePrefs(Context context) {
        return context.getSharedPreferences("rate_shared_prefs", 0);
    }

    /**
     * Stores value under key according to its runtime type: Integer, Boolean, Float, Long or
     * String. A null value, an empty Set and unlisted types write nothing, but apply() still runs.
     */
    public static <V> void putRatePref(Context context, String key, V value) {
        String[] keys = new String[1];
        int index = 0;
        keys[0] = key;
        Object[] values = {value};
        SharedPreferences.Editor editor = getRatePrefs(context).edit();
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
                    if (type == List.class && !(list = (List) current).isEmpty()) {
                        set = new HashSet<>();
                        while (list.size() > 0) {
                            set.add(list.get(index));
                            index++;
                        }
                    } else {
                        if (type != Set.class) {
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
     * The type of defValue decides which getter is used; a null defValue or an unsupported type
     * returns null without reading. A stored value of a different type makes the typed getter
     * throw ClassCastException.
     */
    public static <T> T getRatePref(Context context, String key, T defValue) {
        SharedPreferences prefs = context.getSharedPreferences("rate_shared_prefs", 0);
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

    /**
     * Lookup order is round mipmap, round drawable, plain mipmap, plain drawable; returns 0 when
     * none exists.
     */
    public static int getLauncherIconId(Context context) {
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
     * Renders one log argument. Null becomes "null". Boxed Long, Integer, Short, Byte, Double and
     * Float are appended through their primitive value. Primitive arrays and Object arrays become
     * "[a, b]". Everything else goes through safeObjectAppend. seen may be null; it is created at
     * the first non-empty Object array.
     */
    public static void deeplyAppendParameter(StringBuilder builder, Object value, Set<Object[]> seen) {
        if (value == null) {
            builder.append("null");
            return;
        }
        Class<?> type = value.getClass();
        if (!type.isArray()) {
            if (Number.class.isAssignableFrom(type)) {
                if (type == Long.class) {
                    builder.append(((Long) value).longValue());
                    return;
                }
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
                        // The array is removed again after its elements are written, so the same
                        // array appearing twice side by side is printed in full both times; only
                        // an array nested inside itself becomes "...". Arrays compare by identity
                        // in the set, so two distinct arrays with equal contents are both printed.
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
     * A failing toString() is reported on System.err and replaced by "[FAILED toString()]", so one
     * bad argument does not abort the whole message. deeplyAppendParameter handles null before
     * calling this method, so value is expected to be non-null here.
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

    public static e.a.j1.a.a.b.g.a0.c0.a format(String pattern, Object arg) {
        return arrayFormat(pattern, new Object[]{arg});
    }

    public static e.a.j1.a.a.b.g.a0.c0.a format(String pattern, Object arg1, Object arg2) {
        return arrayFormat(pattern, new Object[]{arg1, arg2});
    }

    /**
     * Fills each "{}" in pattern with the next argument, in order. A Throwable in the last
     * position becomes the cause only while no placeholder uses it. For example, "a {}" with ("x",
     * ex) gives "a x" with cause ex, but "a {} {}" with the same arguments prints ex in place of
     * the second placeholder and gives no cause. Surplus arguments are ignored. Once the arguments
     * run out, the rest of pattern, including any remaining "{}", is copied unchanged.
     */
    public static e.a.j1.a.a.b.g.a0.c0.a arrayFormat(String pattern, Object[] args) {
        if (args != null && args.length != 0) {
            int lastIndex = args.length - 1;
            Object lastEntry = args[lastIndex];
            Throwable throwable;
            if (lastEntry instanceof Throwable) {
                throwable = (Throwable) lastEntry;
            } else {
                throwable = null;
            }
            // A null pattern still reports the trailing Throwable as the cause.
            if (pattern == null) {
                return new e.a.j1.a.a.b.g.a0.c0.a(null, throwable);
            }
            int placeholder = pattern.indexOf("{}");
            if (placeholder == -1) {
                return new e.a.j1.a.a.b.g.a0.c0.a(pattern, throwable);
            }
            // The capacity is a guess of the pattern length plus 50; the builder grows if the
            // arguments are longer.
            StringBuilder builder = new StringBuilder(pattern.length() + 50);
            int start = 0;
            int argIndex = 0;
            do {
                // A placeholder preceded by one backslash is written as a literal "{}" and uses no
                // argument. With two backslashes, one backslash is kept and the argument is still
                // substituted. For example, a \{} b {} with ("x") gives "a {} b x".
                boolean substitute = placeholder == 0 || pattern.charAt(placeholder - 1) != '\\';
                if (substitute) {
                    builder.append(pattern, start, placeholder);
                } else {
                    // an escaped placeholder, unless the escape itself is escaped
                    builder.append(pattern, start, placeholder - 1);
                    substitute = placeholder >= 2 && pattern.charAt(placeholder - 2) == '\\';
                }
                start = placeholder + 2;
                if (substitute) {
                    deeplyAppendParameter(builder, args[argIndex], null);
                    // Stops after the last argument is used; the text after this placeholder is
                    // appended below.
                    if (++argIndex > lastIndex) {
                        break;
                    }
                } else {
                    builder.append("{}");
                }
                placeholder = pattern.indexOf("{}", start);
            } while (placeholder != -1);
            String message = builder.append(pattern, start, pattern.length()).toString();
            // If argIndex has passed lastIndex, the last argument went into the message, so it is
            // not also reported as the cause.
            Throwable cause = argIndex <= lastIndex ? throwable : null;
            return new e.a.j1.a.a.b.g.a0.c0.a(message, cause);
        }
        return new e.a.j1.a.a.b.g.a0.c0.a(pattern, null);
    }

    /**
     * null stays null. An empty input, or any null or empty entry, throws
     * IllegalArgumentException.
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

    public static final <T> List<T> toMutableList(T[] $this$toMutableList) {
        f.k.b.g_2.c($this$toMutableList, "$this$toMutableList");
        f.k.b.g_2.c($this$toMutableList, "$this$asCollection");
        f.g.c_2<T> collection = new f.g.c_2<>($this$toMutableList, false);
        return new ArrayList<>(collection);
    }

    /**
     * Requires exactly one element: an empty array throws NoSuchElementException, and more than
     * one throws IllegalArgumentException.
     */
    public static final char single(char[] $this$single) {
        f.k.b.g_2.c($this$single, "$this$single");
        int length = $this$single.length;
        if (length == 0) {
            throw new NoSuchElementException("Array is empty.");
        }
        if (length != 1) {
            throw new IllegalArgumentException("Array has more than one element.");
        }
        return $this$single[0];
    }

    /**
     * Returns -1 for an empty array.
     */
    public static final <T> int lastIndex(T[] $this$lastIndex) {
        f.k.b.g_2.c($this$lastIndex, "$this$lastIndex");
        return $this$lastIndex.length - 1;
    }

    public static final <T> f.c_2<T> lazy(f.k.a.a<? extends T> initializer) {
        f.k.b.g_2.c(initializer, "initializer");
        return new f.d_2<>(initializer, null, 2);
    }

    public static final <T> List<T> listOf(T element) {
        List<T> list = Collections.singletonList(element);
        f.k.b.g_2.b(list, "java.util.Collections.singletonList(element)");
        return list;
    }

    /**
     * A toIndex equal to size is allowed, as an exclusive end.
     */
    public static final void checkToIndex(int toIndex, int size) {
        if (toIndex > size) {
            throw new IndexOutOfBoundsException("toIndex (" + toIndex + ") is greater than size (" + size + ").");
        }
    }

    /**
     * Rethrows the stored exception as is, checked ones included, through sneakyThrow. Any other
     * result returns normally.
     */
    public static final void throwOnFailure(Object result) {
        if (result instanceof Result.Failure) {
            throw sneakyThrow(((Result.Failure) result).exception);
        }
    }

    public static e.a.j1.a.a.b.b.j base64Encode(e.a.j1.a.a.b.b.j src, int offset, int length, boolean breakLines,
            Base64Dialect dialect, e.a.j1.a.a.b.b.k allocator) {
        ensureNotNull(src, "src");
        ensureNotNull(dialect, "dialect");
        // The output takes 4 bytes for each started group of 3 input bytes. For length 10,
        // fourThirds = 40 / 3 = 13 and (3 + 13) & ~3 = 16, which is four groups. With breakLines,
        // one extra byte is reserved per 76 output characters; here that is 13 / 76 = 0.
        long fourThirds = ((long) length << 2) / 3L;
        long encodedLength = (3L + fourThirds) & ~3L;
        if (breakLines) {
            encodedLength += fourThirds / 76L;
        }
        // The capacity is clamped to Integer.MAX_VALUE because the allocator takes an int. Inputs
        // above roughly 1.6 GB reach the clamp.
        e.a.j1.a.a.b.b.j dest = allocator.e(encodedLength < 2147483647L ? (int) encodedLength : Integer.MAX_VALUE)
                .a(src.J());
        ensureNotNull(dialect, "dialect");
        byte[] alphabet = dialect.a;
        // Full 3-byte groups are encoded while at least three bytes remain. Length 10 encodes the
        // groups at 0, 3 and 6, and the last single byte is handled below.
        int limit = length - 2;
        int srcIndex = 0;
        int destIndex = 0;
        int lineLength = 0;
        while (srcIndex < limit) {
            encode3to4(src, srcIndex + offset, 3, dest, destIndex, alphabet);
            lineLength += 4;
            // After every 76 output characters, a byte of value 10 is written just past the group,
            // all later output shifts one place, and lineLength restarts at 0.
            if (breakLines && lineLength == 76) {
                dest.e(destIndex + 4, 10);
                destIndex++;
                lineLength = 0;
            }
            srcIndex += 3;
            destIndex += 4;
        }
        // One or two leftover bytes still produce a full 4-character group, padded as encode3to4
        // describes.
        if (srcIndex < length) {
            encode3to4(src, srcIndex + offset, length - srcIndex, dest, destIndex, alphabet);
            destIndex += 4;
        }
        // drop a trailing line break
        return dest.m(0, destIndex > 1 && dest.c(destIndex - 1) == 10 ? destIndex - 1 : destIndex);
    }

    public static e.a.j1.a.a.b.b.j base64Encode(e.a.j1.a.a.b.b.j src, boolean breakLines, Base64Dialect dialect) {
        ensureNotNull(src, "src");
        e.a.j1.a.a.b.b.j dest = base64Encode(src, src.V(), src.U(), breakLines, dialect, src.h());
        src.r(src.a0());
        return dest;
    }

    // Encodes up to three source bytes into four alphabet bytes, padding with '='
    public static void encode3to4(e.a.j1.a.a.b.b.j src, int srcOffset, int numSigBytes, e.a.j1.a.a.b.b.j dest,
            int destOffset, byte[] alphabet) {
        // numSigBytes must be 1 to 3; any other count writes nothing. The source bytes are cut
        // into four 6-bit alphabet indices, and the resulting four bytes are stored with a single
        // setInt at destOffset.
        int inBuff = 0;
        if (src.J() == ByteOrder.BIG_ENDIAN) {
            if (numSigBytes == 1) {
                inBuff = (src.c(srcOffset) & 0xff) << 16;
            } else if (numSigBytes == 2) {
                short value = src.f(srcOffset);
                inBuff = (value & 0xff) << 8 | (value & 0xff00) << 8;
            } else if (numSigBytes > 0) {
                int value = src.e(srcOffset);
                inBuff = value & 0xff | (value & 0xff0000 | value & 0xff00);
            }
            int encoded;
            if (numSigBytes == 1) {
                encoded = alphabet[inBuff >>> 18] << 24 | alphabet[inBuff >>> 12 & 0x3f] << 16 | 0x3d00 | 0x3d;
            } else if (numSigBytes == 2) {
                encoded = alphabet[inBuff >>> 18] << 24 | alphabet[inBuff >>> 12 & 0x3f] << 16
                        | alphabet[inBuff >>> 6 & 0x3f] << 8 | 0x3d;
            } else if (numSigBytes == 3) {
                encoded = alphabet[inBuff >>> 18] << 24 | alphabet[inBuff >>> 12 & 0x3f] << 16
                        | alphabet[inBuff >>> 6 & 0x3f] << 8 | alphabet[inBuff & 0x3f];
            } else {
                return;
            }
            dest.setInt(destOffset, encoded);
        } else {
            if (numSigBytes == 1) {
                inBuff = (src.c(srcOffset) & 0xff) << 16;
            } else if (numSigBytes == 2) {
                short value = src.f(srcOffset);
                inBuff = value & 0xff00 | (value & 0xff) << 16;
            } else if (numSigBytes > 0) {
                int value = src.e(srcOffset);
                inBuff = (value & 0xff0000) >>> 16 | ((value & 0xff) << 16 | value & 0xff00);
            }
            int low = 1023410176;
            int high;
            if (numSigBytes == 1) {
                high = alphabet[inBuff >>> 18] | alphabet[inBuff >>> 12 & 0x3f] << 8 | 3997696;
            } else if (numSigBytes == 2) {
                high = alphabet[inBuff >>> 18] | alphabet[inBuff >>> 12 & 0x3f] << 8
                        | alphabet[inBuff >>> 6 & 0x3f] << 16;
            } else if (numSigBytes == 3) {
                low = alphabet[inBuff >>> 18] | alphabet[inBuff >>> 12 & 0x3f] << 8 | alphabet[inBuff >>> 6 & 0x3f] << 16;
                high = alphabet[inBuff & 0x3f] << 24;
            } else {
                return;
            }
            dest.setInt(destOffset, low | high);
        }
    }

    public static void writeCharSequence(e.a.j1.a.a.b.b.j buffer, int index, CharSequence sequence) {
        if (sequence instanceof e.a.j1.a.a.b.g.c_2) {
            e.a.j1.a.a.b.b.o.a((e.a.j1.a.a.b.g.c_2) sequence, 0, buffer, index, sequence.length());
        } else {
            buffer.a(index, sequence, e.a.j1.a.a.b.g.i.f);
        }
    }

    /**
     * Returns null while the context is not cancelled. A TimeoutException keeps its message. A
     * cause that Status.b maps only to UNKNOWN is reported through Status.g with the message
     * "Context cancelled" instead. Every returned status carries the cause.
     */
    public static Status statusFromCancelled(e.a.p context) {
        Preconditions.checkNotNull(context, "context must not be null");
        if (!context.n()) {
            return null;
        }
        Throwable cause = context.l();
        if (cause == null) {
            return Status.g.b("io.grpc.Context was cancelled without error");
        }
        if (cause instanceof TimeoutException) {
            return Status.i.b(cause.getMessage()).a(cause);
        }
        Status status = Status.b(cause);
        if (Status.Code.UNKNOWN.equals(status.a_4) && status.c == cause) {
            return Status.g.b("Context cancelled").a(cause);
        }
        return status.a(cause);
    }

    /**
     * Returns the failure instead of throwing: null on success, or the exception when access is
     * refused. InaccessibleObjectException is matched by name because that class exists only from
     * Java 9; any other RuntimeException is rethrown. With checkAccessible, access is attempted
     * only when r.k is set.
     */
    public static Throwable trySetAccessible(AccessibleObject object, boolean checkAccessible) {
        if (checkAccessible && !e.a.j1.a.a.b.g.a0.r.k) {
            return new UnsupportedOperationException("Reflective setAccessible(true) disabled");
        }
        try {
            object.setAccessible(true);
            return null;
        } catch (SecurityException e) {
            return e;
        } catch (RuntimeException e) {
            if (!"java.lang.reflect.InaccessibleObjectException".equals(e.getClass().getName())) {
                throw e;
            }
            return e;
        }
    }

    /**
     * Each check returns value unchanged, so it can be used inline, as in size =
     * checkAtLeast(size, 1, "size").
     */
    public static int checkAtLeast(int value, int min, String name) {
        if (value < min) {
            throw new IllegalArgumentException(name + ": " + value + " (expected: >= " + min + ")");
        }
        return value;
    }

    public static int checkPositive(int value, String name) {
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

    public static long checkPositiveLong(long value, String name) {
        if (value <= 0L) {
            throw new IllegalArgumentException(name + ": " + value + " (expected: > 0)");
        }
        return value;
    }

    public static int checkLessThan(int value, int max, String name) {
        if (value >= max) {
            throw new IllegalArgumentException(name + ": " + value + " (expected: < " + max + ")");
        }
        return value;
    }

    public static int checkPositiveOrZero(int value, String name) {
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
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException("Must not be null or empty");
        }
        return value;
    }

    /**
     * String.valueOf turns a null message into "null".
     */
    public static <T> T checkNotNull(T value, Object message) {
        if (value == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return value;
    }

    public static <T> T requireNonNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    public static <T> T ensureNotNull(T value, String name) {
        if (value == null) {
            throw new NullPointerException(name);
        }
        return value;
    }

    /**
     * The int cast happens before the shift. For example, index 13 with mask 7 gives (13 & 7) >> 1
     * = 5 >> 1 = 2.
     */
    public static int maskedHalfOffset(long index, long mask) {
        return (int) (index & mask) >> 1;
    }

    public static long elementOffset(long index, long mask) {
        // The shift count is the second constant minus 1, because Java binds - tighter than <<.
        return e.a.j1.a.a.b.g.a0.d0.a.a.b.b.a_4 + ((index & mask) << e.a.j1.a.a.b.g.a0.d0.a.a.b.b.b - 1);
    }

    /**
     * Maps 0 to -1, 1 to 1 and 2 to 2; any other index falls back to -1.
     */
    public static int mapIndexToValue(int index) {
        int[] values = {-1, 1, 2};
        if (index >= 0 && index < values.length) {
            return values[index];
        }
        return values[0];
    }

    // Returns 1 when both values are equal and 0 otherwise, without branching
    public static int constantTimeEquals(int first, int second) {
        // All 32 bits are 1 only when the inputs are equal. Each step ANDs the upper half into the
        // lower, so after five steps bit 0 is the AND of all 32 bits. For example, 5 and 5 give ~0
        // and return 1, while 5 and 4 give ~1, whose bit 0 is 0, and return 0.
        int bits = ~(first ^ second);
        bits = bits & bits >> 16;
        bits = bits & bits >> 8;
        bits = bits & bits >> 4;
        bits = bits & bits >> 2;
        return bits & bits >> 1 & 1;
    }

    /**
     * Integer.MIN_VALUE is rejected on either side. The limits are inclusive, so 512 x 384 fits
     * and 513 x 384 does not. Other negative values pass.
     */
    public static boolean fitsThumbnailSize(int width, int height) {
        return width != Integer.MIN_VALUE && height != Integer.MIN_VALUE && width <= 512 && height <= 384;
    }

    /**
     * Rounds up to a power of two: 5 gives 8, 8 stays 8 and 1 gives 1. 0 also gives 1, because a
     * shift count of 32 wraps to 0 in Java. Values above 2^30 would need 2^31, which does not fit
     * in an int, hence the check.
     */
    public static int nextPowerOfTwo(int value) {
        if (value > 1073741824) {
            throw new IllegalArgumentException("There is no larger power of 2 int for value:" + value
                    + " since it exceeds 2^31.");
        }
        if (value < 0) {
            throw new IllegalArgumentException("Given value:" + value + ". Expecting value >= 0.");
        }
        return 1 << 32 - Integer.numberOfLeadingZeros(value - 1);
    }

    /**
     * size must be 0 exactly when iterator has no entries. A non-zero size skips the "[]"
     * shortcut, and the trailing ", " is cut on the assumption that at least one entry was
     * appended. The capacity assumes about 20 characters per entry. For example, entries a=1 and
     * b=2 give "Name[a: 1, b: 2]".
     */
    public static String entriesToString(Class<?> type, Iterator<Map.Entry<K, V>> iterator, int size) {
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
        builder.setLength(builder.length() - 2);
        return builder.append(']').toString();
    }

    /**
     * Uses the platform default charset for both encoding and decoding, so the text round-trips.
     */
    public static String stackTraceToString(Throwable throwable) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        PrintStream printStream = new PrintStream(stream);
        throwable.printStackTrace(printStream);
        printStream.flush();
        try {
            return new String(stream.toByteArray());
        } finally {
            try {
                stream.close();
            } catch (IOException e) {}
        }
    }

    /**
     * Replaces the whole trace with a single frame type.method with line -1, meaning unknown;
     * cause is returned for chaining.
     */
    public static <T extends Throwable> T unknownStackTrace(T cause, Class<?> type, String method) {
        cause.setStackTrace(new StackTraceElement[]{new StackTraceElement(type.getName(), method, null, -1)});
        return cause;
    }

    /**
     * Prefers osRemote. When q.e() is 7 or more, osRemote's address bytes and port are paired with
     * remote's host string, and InetAddress.getByAddress does no name lookup. It throws
     * UnknownHostException only for an address of illegal length, in which case osRemote is
     * returned as is.
     */
    public static InetSocketAddress computeRemoteAddress(InetSocketAddress remote, InetSocketAddress osRemote) {
        if (osRemote != null) {
            if (e.a.j1.a.a.b.g.a0.q.e() >= 7) {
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
     * Every entry is validated before any key changes: the address must be non-null and the key
     * must be 1 to Native.g bytes long. Returns the addresses that now have keys, or an empty set
     * when newKeys is empty.
     */
    public static Collection<InetAddress> setTcpMd5Keys(e.a.j1.a.a.b.c.l1.a channel, Collection<InetAddress> current,
            Map<InetAddress, byte[]> newKeys) throws IOException {
        ensureNotNull(channel, "channel");
        ensureNotNull(current, "current");
        ensureNotNull(newKeys, "newKeys");
        for (Map.Entry<InetAddress, byte[]> entry : newKeys.entrySet()) {
            byte[] key = entry.getValue();
            if (entry.getKey() == null) {
                throw new IllegalArgumentException("newKeys contains an entry with null address: " + newKeys);
            }
            ensureNotNull(key, "newKeys[" + entry.getKey() + ']');
            if (key.length == 0) {
                throw new IllegalArgumentException("newKeys[" + entry.getKey() + "] has an empty key.");
            }
            if (key.length > Native.g) {
                throw new IllegalArgumentException("newKeys[" + entry.getKey()
                        + "] has a key with invalid length; should not exceed the maximum length (" + Native.g + ')');
            }
        }
        // Addresses present in current but missing from newKeys are passed to channel.q.a with a
        // null key.
        for (InetAddress address : current) {
            if (!newKeys.containsKey(address)) {
                channel.q.a(address, null);
            }
        }
        if (newKeys.isEmpty()) {
            return Collections.emptySet();
        }
        Collection<InetAddress> addresses = new ArrayList<>(newKeys.size());
        for (Map.Entry<InetAddress, byte[]> entry : newKeys.entrySet()) {
            channel.q.a(entry.getKey(), entry.getValue());
            addresses.add(entry.getKey());
        }
        return addresses;
    }

    public static Iterator<Map.Entry<String, String>> toStringEntryIterator(
            Iterable<Map.Entry<CharSequence, CharSequence>> iterable) {
        return new e.a.j1.a.a.b.d.a.l(iterable.iterator());
    }

    /**
     * SNIHostName rejects invalid host names with IllegalArgumentException. Null or empty input
     * gives an empty list.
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

    /**
     * Any server name that is not an SNIHostName makes the whole call fail.
     */
    public static List<String> getSniHostNames(SSLParameters parameters) {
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
     * Logs only when the promise refused the change and a logger is given. If promise.a() is null,
     * this is reported as "already succeeded"; otherwise as "already failed", with that cause.
     */
    public static void tryCancel(e.a.j1.a.a.b.g.z.d0<?> promise, e.a.j1.a.a.b.g.a0.c0.b logger) {
        if (!promise.cancel(false) && logger != null) {
            Throwable cause = promise.a();
            if (cause == null) {
                logger.b("Failed to cancel promise because it has succeeded already: {}", promise);
            } else {
                logger.c("Failed to cancel promise because it has failed already: {}, unnotified cause:", promise, cause);
            }
        }
    }

    public static <V> void trySuccess(e.a.j1.a.a.b.g.z.d0<? super V> promise, V result,
            e.a.j1.a.a.b.g.a0.c0.b logger) {
        if (!promise.a(result) && logger != null) {
            Throwable cause = promise.a();
            if (cause == null) {
                logger.b("Failed to mark a promise as success because it has succeeded already: {}", promise);
            } else {
                logger.c("Failed to mark a promise as success because it has failed already: {}, unnotified cause:",
                        promise, cause);
            }
        }
    }

    /**
     * A promise that had already failed is logged only when warn is enabled, together with the
     * earlier cause's stack trace.
     */
    public static void tryFailure(e.a.j1.a.a.b.g.z.d0<?> promise, Throwable cause, e.a.j1.a.a.b.g.a0.c0.b logger) {
        if (!promise.b(cause) && logger != null) {
            Throwable previous = promise.a();
            if (previous == null) {
                logger.c("Failed to mark a promise as failure because it has succeeded already: {}", promise, cause);
            } else if (logger.isWarnEnabled()) {
                logger.a("Failed to mark a promise as failure because it has failed already: {}, unnotified cause: {}",
                        promise, stackTraceToString(previous), cause);
            }
        }
    }

    /**
     * Entries whose canonical path falls outside destDir are skipped silently; an entry resolving
     * to destDir itself is allowed. Existing files are overwritten. The zip is deleted only after
     * it has been closed.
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
            // The separator suffix stops "/out2" from passing as a path inside "/out".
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

    /**
     * Assumes the builder ends with w.a; exactly that many characters are cut.
     */
    public static void removeLastNewLine(StringBuilder builder) {
        builder.setLength(builder.length() - e.a.j1.a.a.b.g.a0.w.a.length());
    }

    public static void appendInitialLine(StringBuilder builder, e.a.j1.a.a.b.d.a.r.e0 request) {
        builder.append(request.d());
        builder.append(' ');
        builder.append(request.e());
        builder.append(' ');
        builder.append(request.b());
        builder.append(e.a.j1.a.a.b.g.a0.w.a);
    }

    public static void appendInitialLine(StringBuilder builder, e.a.j1.a.a.b.d.a.r.g0 response) {
        builder.append(response.b());
        builder.append(' ');
        builder.append(response.o());
        builder.append(e.a.j1.a.a.b.g.a0.w.a);
    }

    public static void appendFullCommon(StringBuilder builder, e.a.j1.a.a.b.d.a.r.m message) {
        builder.append(e.a.j1.a.a.b.g.a0.w.a(message));
        builder.append("(decodeResult: ");
        builder.append(message.a());
        builder.append(", version: ");
        builder.append(message.b());
        builder.append(", content: ");
        builder.append(message.content());
        builder.append(')');
        builder.append(e.a.j1.a.a.b.g.a0.w.a);
    }

    public static void appendHeaders(StringBuilder builder, e.a.j1.a.a.b.d.a.r.u headers) {
        for (Map.Entry<String, String> entry : headers) {
            builder.append(entry.getKey());
            builder.append(": ");
            builder.append(entry.getValue());
            builder.append(e.a.j1.a.a.b.g.a0.w.a);
        }
    }

    public static void appendCommon(StringBuilder builder, e.a.j1.a.a.b.d.a.r.v message) {
        builder.append(e.a.j1.a.a.b.g.a0.w.a(message));
        builder.append("(decodeResult: ");
        builder.append(message.a());
        builder.append(", version: ");
        builder.append(message.b());
        builder.append(')');
        builder.append(e.a.j1.a.a.b.g.a0.w.a);
    }

    public static boolean copyToClipboard(String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) App.instance.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return false;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
        return true;
    }

    /**
     * Returns -1 with no manager, no active network, or a type other than mobile (0) or Wi-Fi (1).
     * Wi-Fi gives 1. Mobile gives 3 when the extra info is "cmnet", compared case-insensitively,
     * and 2 otherwise.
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
        if (type == 0) {
            String extraInfo = info.getExtraInfo();
            networkType = extraInfo != null && extraInfo.toLowerCase().equals("cmnet") ? 3 : 2;
        } else if (type == 1) {
            networkType = 1;
        }
        return networkType;
    }

    /**
     * Inserts "(n)" before the extension for n from 1 to 99: "a.mp3" gives "a(1).mp3", and "a"
     * gives "a(1)". The extension is lowercased, so "A.MP3" gives "A(1).mp3". When all 99 names
     * are taken, the last candidate is returned even though it exists.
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
     * A name already made unique in the original directory is checked again in the recorder
     * directory, so the result can carry two suffixes, for example "a(1)(1).mp3".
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
        return !dir.exists() && !dir.mkdirs() ? null : dir;
    }

    /**
     * The name comes from the current time in milliseconds, so two calls in the same millisecond
     * with the same suffix give the same file. Returns null when the temp directory cannot be
     * created.
     */
    public static File getTempFile(String suffix) {
        File dir = getTempDir();
        if (dir == null) {
            return null;
        }
        return new File(dir, "tmp_" + System.currentTimeMillis() + suffix);
    }

    /**
     * Upper-cases the first char using the default locale and leaves the rest unchanged; null and
     * "" are returned as is.
     */
    public static String capitalize(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * Probes only while no error is recorded; a null result means ALPN loaded. The lock taken
     * again inside initAlpn is reentrant, so calling it here cannot block.
     */
    public static Throwable getAlpnUnavailabilityCause() {
        Throwable cause;
        synchronized (e.a.j1.a.a.a.a.q.class) {
            if (alpnError == null) {
                initAlpn();
            }
            cause = alpnError;
        }
        return cause;
    }

    /**
     * Uses the bootstrap loader and the same lock as initAlpn; the result is not cached.
     */
    public static boolean isNpnAvailable() {
        synchronized (e.a.j1.a.a.a.a.q.class) {
            try {
                Class.forName("org.eclipse.jetty.npn.NextProtoNego", true, null);
            } catch (ClassNotFoundException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * The cast to T is erased at runtime, so a checked Throwable escapes without being declared.
     * The return type only lets callers write "throw sneakyThrow(...)"; the method never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
