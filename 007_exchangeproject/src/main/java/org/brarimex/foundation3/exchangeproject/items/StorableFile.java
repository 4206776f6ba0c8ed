package org.brarimex.foundation3.exchangeproject.items;

import java.io.File;

import org.brarimex.foundation3.exchangeproject.ExchangeProjectException;

/**
 * Pairs a local file with the path it takes inside an archive.
 */
public class StorableFile {

    /**
     * Builds the archive path of a file from its location relative to a base file.
     */
    @Deprecated
    public static String fix(File baseFile, File file, String archiveBasePath) {
        if (baseFile == null || file == null || archiveBasePath == null || archiveBasePath.isEmpty()) {
            throw new IllegalArgumentException("Null or bad parameter");
        }
        String baseAbsolutePath = baseFile.getAbsolutePath();
        String fileAbsolutePath = file.getAbsolutePath();

        // This is a string prefix test on absolute paths that must end at a path separator. The
        // relative part is whatever follows the base path.
        if (!fileAbsolutePath.startsWith(baseAbsolutePath)
                || (fileAbsolutePath.length() > baseAbsolutePath.length()
                        && !baseAbsolutePath.endsWith(File.separator)
                        && fileAbsolutePath.charAt(baseAbsolutePath.length()) != File.separatorChar)) {
            throw new ExchangeProjectException(String
                    .format("baseFile (%s) must be ancestor of a file (%s)", baseAbsolutePath, fileAbsolutePath));
        }
        // Example: base /work, file /work/a/b.txt and archiveBasePath "docs" give "docs/a/b.txt".
        String relative = fileAbsolutePath.substring(baseAbsolutePath.length());

        StringBuilder archivePathBuilder = new StringBuilder();
        archivePathBuilder.append(archiveBasePath);
        archivePathBuilder.append(relative);
        if (file.isDirectory()) {
            archivePathBuilder.append(File.separator);
        }

        String archivePath = normalizePath(archivePathBuilder.toString());
        return archivePath;
    }

    /**
     * Turns backslashes into slashes, then collapses doubled slashes in a single pass. Null passes
     * through unchanged.
     */
    private static String normalizePath(String path) {
        if (path != null) {
            return path.replace('\\', '/').replace("//", "/");
        }
        return path;
    }

    private String _archivePath;

    private File _file;

    private boolean _recursive;

    /**
     * If {@link File file} is a directory, it's archive path should be completed with trailing {@link File#separator}.
     *
     * @param baseFile every file/filePath added with {@link File file} must be based against this file
     */
    @Deprecated
    public StorableFile(File file, File baseFile, String archiveBasePath) {
        setFile(file);
        String archivePath = fix(baseFile, file, archiveBasePath);
        setArchivePath(archivePath);
        // Only an existing directory is marked recursive here.
        setRecursive(file != null && file.isDirectory());
    }

    /**
     * @param archivePath relative path (inside archive/zip) of a file
     */
    public StorableFile(File file, String archivePath) {
        this(file, archivePath, true);
    }

    public StorableFile(File file, String archivePath, boolean recursive) {
        setFile(file);
        // A directory always gets a trailing slash before normalizing. In that case archivePath
        // must not be null.
        if (file != null && file.isDirectory() && !archivePath.endsWith("/")) {
            archivePath += "/";
        }
        setArchivePath(normalizePath(archivePath));
        setRecursive(recursive);
    }

    /**
     * For marker objects that just carry information without pointing to any file.
     */
    protected StorableFile(String archivePath) {
        // Leaves file null and recursive false, and does not normalize the path.
        setArchivePath(archivePath);
    }

    public String getArchivePath() {
        return _archivePath;
    }

    public File getFile() {
        return _file;
    }

    public boolean isRecursive() {
        return _recursive;
    }

    private void setArchivePath(String archivePath) {
        _archivePath = archivePath;
    }

    private void setFile(File file) {
        _file = file;
    }

    private void setRecursive(boolean recursive) {
        _recursive = recursive;
    }
}
