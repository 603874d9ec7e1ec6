/*
 * Filters jar entries against the zap patterns: process returns false for class files whose names
 * match any wildcard, and true for everything else.
 */
package com.tonicsystems.jarjar;

import com.tonicsystems.jarjar.ext_util.EntryStruct;
import com.tonicsystems.jarjar.ext_util.JarProcessor;

import java.io.IOException;
import java.util.List;

class ZapProcessor implements JarProcessor {
    private List<Wildcard> wildcards;

    public ZapProcessor(List<Zap> zaps) {
        this.wildcards = PatternElement.createWildcards(zaps);
    }

    private boolean zap(String klass) {
        // The first match decides, and an empty zap list matches nothing.
        for (Wildcard wildcard : wildcards) {
            if (wildcard.matches(klass)) {
                return true;
            }
        }
        return false;
    }

    public boolean process(EntryStruct struct) throws IOException {
        String name = struct.name;
        if (!name.endsWith(".class")) {
            // Entries that are not class files, such as resources, always pass.
            return true;
        }
        // Removes the six-character ".class" suffix before matching, so "com/foo/Bar.class" is
        // tested as "com/foo/Bar".
        return !zap(name.substring(0, name.length() - 6));
    }
}
