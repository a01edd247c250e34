/*
 * Accepts only names ending in ".ogg" (case-sensitive), so SampleDownloadTask can list the sample
 * audio files in a folder.
 */
package app.tts;

import java.io.File;
import java.io.FilenameFilter;

/**
 * OggFileFilter
 */
final class OggFileFilter implements FilenameFilter {

    private SampleDownloadTask task;

    OggFileFilter(SampleDownloadTask t){
        task=t;
    }
    
    @Override
    public boolean accept(File dir, String name) {
        if(name.endsWith(".ogg")){
            return true;
        }
        return false;
    }

}
