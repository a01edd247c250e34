/*
 * Downloads and prepares voice preview samples. The "sample" URL in the params names an archive
 * that is saved in the app's tts folder, unzipped there, and whose .ogg files are converted to
 * .wav. If the archive file already exists, the listener is told at once and nothing is fetched.
 * After a download, old .ogg files are removed and every zip entry is checked to stay inside the
 * folder before anything is extracted. The listener fires after the conversion; neither a failed
 * download nor a zip error calls it.
 */
package app.tts;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import org.apache.commons.io.FileUtils;

/**
 * 试听Demo下载任务
 */
public final class SampleDownloadTask extends core.BackgroundTask {

    private DownloadCallback listener;

    public final void setListener(DownloadCallback l) {
        listener = l;
    }

    @Override
    public final void run() {
        if (getParams() == null) {
            return;
        }
        String url = getParams().get("sample").getAsString();
        // Takes the last path segment; for example, a URL ending in "/demo.zip" gives "demo.zip".
        String name = new File(url.substring(url.lastIndexOf("/"))).getName();
        // A URL ending in "/" yields an empty name, and that name or the dot names would point at
        // the folder itself, so the task stops.
        if (name.isEmpty() || name.equals(".") || name.equals("..")) {
            return;
        }
        File ogg = util.AppFiles.getFile("tts", "/" + name);
        if (ogg.exists()) {
            System.out.println("samples exists");
            if(listener!=null){
                listener.onFinished();
            }
            return;//already downloaded
        }
        File ogg_folder = ogg.getParentFile();
        ogg_folder.mkdirs();//create folder

        boolean downloaded = util.AppFiles.download(url, ogg);

        if (downloaded) {
            FilenameFilter f = new OggFileFilter(this);

            //Remove old samples
            for (File ogg_old : ogg_folder.listFiles(f)) {
                // Old .ogg files go before extraction, so the conversion loop below works on the
                // new archive's files.
                FileUtils.deleteQuietly(ogg_old);
            }

            //Unzip ogg sample archive
            ZipFile zip = new ZipFile(ogg);
            try {
                for (Object h : zip.getFileHeaders()) {
                    String entry = ((FileHeader) h).getFileName();
                    // All entries are checked before any is extracted, so one entry that resolves
                    // outside the folder aborts the whole archive through the catch below.
                    if (!isInside(ogg_folder, new File(ogg_folder, entry))) {
                        throw new ZipException("Invalid entry: " + entry);
                    }
                }
                zip.extractAll(ogg_folder.getAbsolutePath());

                //Convert ogg to wav
                for (File raw : ogg_folder.listFiles(f)) {

                    // Replaces every ".ogg" in the full path; for example, "a.ogg" becomes "a.wav"
                    // in the same folder.
                    String target = raw.getAbsolutePath().replace(".ogg", ".wav");

                    //Get sample rate for converter
                    int samplerate = Client.AudioTools.getSampleRate(raw);
                    //Default sample rate
                    if (samplerate == 0) {
                        samplerate = 16000;
                    }

                    //Convert .ogg to .wav
                    boolean converted = codec.AudioConverter.convert(raw.getAbsolutePath(), target, Integer.toString(samplerate));
                    if (converted) {
                        System.out.println(target);
                    }
                }

                // Fires after the loop whether or not each conversion succeeded.
                if (listener != null) {
                    listener.onFinished();
                }

            } catch (ZipException ex) {
                System.out.println("[TTS] Unzip failed");
                // The archive goes, so that the next run downloads it again.
                FileUtils.deleteQuietly(ogg);
            }

        }
    }

    /**
     * Canonical paths resolve ".." and links. With folder "/d/tts", the entry "../x" becomes
     * "/d/x" and fails, and the appended separator also rejects a sibling such as "/d/tts2/x". Any
     * IOException counts as outside.
     */
    private static boolean isInside(File folder, File target) {
        try {
            String base = folder.getCanonicalPath();
            String path = target.getCanonicalPath();
            return path.equals(base) || path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException ex) {
            return false;
        }
    }

}
