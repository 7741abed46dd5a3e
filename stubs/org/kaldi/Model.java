package org.kaldi;

import java.io.File;

/**
 * Stand-in for Vosk's org.kaldi.Model (vosk-android 0.3.x), which is not served for this host.
 * The model directory holds Debian's pocketsphinx-en-us files instead of a Kaldi model: the
 * acoustic model directory (the one with "mdef"), the language model (*.lm.bin) and the
 * dictionary (*.dict), found anywhere below the path. KaldiRecognizer decodes with them.
 */
public class Model {
    File acousticModel;
    File languageModel;
    File dictionary;

    public Model(String path) {
        // Only finds the files here; Vosk's Model loads a Kaldi model natively.
        find(new File(path));
        if (acousticModel == null || languageModel == null || dictionary == null) {
            throw new IllegalStateException("Failed to create a model from " + path);
        }
    }

    private void find(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                find(file);
            } else if (name.equals("mdef")) {
                acousticModel = dir;
            } else if (name.endsWith(".lm.bin") && !name.contains("phone")) {
                languageModel = file;
            } else if (name.endsWith(".dict")) {
                dictionary = file;
            }
        }
    }
}
