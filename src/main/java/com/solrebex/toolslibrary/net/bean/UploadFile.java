/*
 * Describes one file to upload: its path, its form key and a value name, plus a File built from
 * the path. The constructor replaces an empty value name with the file's own name. The mask
 * constructor fills in defaults for an omitted key or value before delegating.
 */
package com.solrebex.toolslibrary.net.bean;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import java.io.File;

public final class UploadFile {
    @NotNull
    private File file;

    private final String path;
    private final String fileKey;

    @NotNull
    private String fileValue;

    @NotNull
    public final File getFile() {
        return this.file;
    }

    /**
     * Replacing the file leaves path unchanged, so afterwards the two may name different files.
     */
    public final void setFile(@NotNull File file) {
        Intrinsics.checkNotNullParameter(file, "<set-?>");
        this.file = file;
    }

    public final String getPath() {
        return this.path;
    }

    public final String getFileKey() {
        return this.fileKey;
    }

    @NotNull
    public final String getFileValue() {
        return this.fileValue;
    }

    public final void setFileValue( @NotNull String fileValue) {
        Intrinsics.checkNotNullParameter(fileValue, "<set-?>");
        this.fileValue = fileValue;
    }

    public UploadFile(String path, String fileKey, String fileValue) {
        Intrinsics.checkNotNullParameter(path, "path");
        Intrinsics.checkNotNullParameter(fileKey, "fileKey");
        Intrinsics.checkNotNullParameter(fileValue, "fileValue");
        this.path = path;
        this.fileKey = fileKey;
        this.fileValue = fileValue;
        this.file = new File(path);

        // An empty value falls back to the last path segment. For example, path "/sdcard/a.jpg"
        // with value "" gives "a.jpg".
        if (this.fileValue.length() == 0) {
            String name = this.file.getName();
            Intrinsics.checkNotNullExpressionValue(name, "file.name");
            this.fileValue = name;
        }
    }
    public UploadFile(String path, String fileKey, String fileValue, int mask, DefaultConstructorMarker marker) {
        // Bit 2 of mask swaps fileKey for "file" and bit 4 swaps fileValue for "". With mask 6 and
        // path "/x/b.png", the key becomes "file" and the value becomes "b.png" through the
        // empty-value fallback.
        this(path, (mask & 2) != 0 ? "file" : fileKey, (mask & 4) != 0 ? "" : fileValue);
    }


}
