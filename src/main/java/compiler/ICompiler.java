package compiler;

import core.ModuleProcessor;

import java.io.IOException;
import java.io.InputStream;

/**
 * A translator of source programs, assembly or C, into a compiled program for a processor.
 */
public interface ICompiler {

    /**
     * The source languages, named as they are saved in the "sourceLanguage" field of compiled
     * program files.
     */
    enum SourceLanguages {
        /**
         * These names are read back from saved files. Renaming one makes getSourceLanguage return
         * null for files saved under the old name.
         */
        ASSEMBLY_LANGUAGE("Assembly"),
        C_LANGUAGE("C");

        private final String sourceLanguageName;

        SourceLanguages(String name) {
            this.sourceLanguageName = name;
        }

        public String getSourceLanguageName() {
            return sourceLanguageName;
        }

        /**
         * Returns the language saved under this name, or null for an unknown name.
         */
        public static SourceLanguages getSourceLanguage(String name) {
            for (SourceLanguages language : values()) {
                if (language.sourceLanguageName.equals(name)) {
                    return language;
                }
            }
            // Callers must handle null when a file names a language that is not listed here.
            return null;
        }
    }

    /**
     * Translates the source read from the stream into compiledProgram and returns it, or returns
     * null after showing the errors found.
     */
    CompiledProgram parsingFile(String fileName, InputStream stream, ModuleProcessor processor,
                                CompiledProgram compiledProgram) throws IOException;

    SourceLanguages getCompilerLanguage();
}
