/*
 * Static file helpers: size and delete walk whole directory trees by recursion, writeFile and
 * copyFile create missing parent directories, downloadFile fetches over HttpURLConnection into a
 * temporary file, and unZipFile expands an archive under a target directory. Streams a method
 * opens for its own use are closed in finally through closeQuietly, while readFile hands its
 * stream to the caller. writeFile, downloadFile and unZipFile return false and readFile returns
 * null on failure, while copyFile passes IOException to its caller.
 */
package com.alnedex.core.utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件读写、下载、解压工具
 */
public class FileUtil {

    private FileUtil() {
    }

    static void closeQuietly(Closeable closeable) {
        // Close failures are swallowed so they cannot replace an exception already thrown inside a
        // try.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static boolean fileIsExist(String path) {
        return path != null && !path.isEmpty() && new File(path).exists();
    }

    /**
     * 文件或目录(递归)的总字节数, 不存在时为 0
     */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null for an unreadable directory, which then counts as 0 bytes.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    /**
     * 字节数格式化为 B / KB / MB / GB, 保留两位小数
     */
    public static String FormetFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Each unit starts at 1024 of the one below, e.g. 1536 gives "1.50KB" and 1048576 gives
        // "1.00MB"; DecimalFormat follows the default locale, so the decimal mark can be a comma.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024d) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024d * 1024)) + "MB";
        }
        return df.format(size / (1024d * 1024 * 1024)) + "GB";
    }

    /**
     * 删除文件或目录(递归)
     */
    public static void delete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children are deleted first because File.delete fails on a non-empty directory.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        file.delete();
    }

    public static void deleteWithPath(String path) {
        if (path != null) {
            delete(new File(path));
        }
    }

    /**
     * 打开文件的输入流, 失败时返回 null; 调用方负责关闭
     */
    public static InputStream readFile(String path) {
        try {
            return new FileInputStream(path);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 以 UTF-8 覆盖写入文本, 自动创建父目录
     */
    public static boolean writeFile(String path, String content) {
        Writer writer = null;
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                // If mkdirs fails, the FileOutputStream below throws an IOException and the method
                // returns false.
                parent.mkdirs();
            }
            writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            writer.write(content == null ? "" : content);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(writer);
        }
    }

    /**
     * 复制文件到目标路径, 自动创建父目录
     */
    public static void copyFile(File src, String destPath) throws IOException {
        File dest = new File(destPath);
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            // dest is opened only after src, so a missing source throws before an empty
            // destination file is created.
            out = new FileOutputStream(dest);
            copy(in, out);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        // Reads until -1; with a ZipInputStream that is the end of the current entry, not of the
        // whole archive.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    /**
     * 同步下载到 dirPath/fileName, 先写临时文件, 成功后改名; 失败时不留下文件
     */
    public static boolean downloadFile(String url, String dirPath, String fileName) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File target = new File(dir, fileName);
        File tmp = new File(dir, fileName + ".tmp");
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connect timeout 15 s, read timeout 30 s; a timeout throws and ends in the catch
            // returning false.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status other than 200 counts as failure; this call has written nothing yet.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            in = connection.getInputStream();
            out = new FileOutputStream(tmp);
            copy(in, out);
            // The stream is closed and set to null before the rename so all data is written first
            // and finally does not close it twice.
            out.close();
            out = null;
            // If the rename fails the result is false and finally deletes the temporary file;
            // after a successful rename tmp no longer exists, so only failed or partial downloads
            // get removed.
            return tmp.renameTo(target);
        } catch (Exception e) {
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (connection != null) {
                connection.disconnect();
            }
            if (tmp.exists()) {
                tmp.delete();
            }
        }
    }

    /**
     * 解压 zip 到目标目录, 拒绝指向目录外的条目
     */
    public static boolean unZipFile(String zipPath, String destDir) {
        ZipInputStream zis = null;
        try {
            File dest = new File(destDir);
            // The trailing separator keeps a sibling such as dest2 from passing the prefix test
            // for dest.
            String destCanonical = dest.getCanonicalPath() + File.separator;
            zis = new ZipInputStream(new FileInputStream(zipPath));
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File file = new File(dest, entry.getName());
                // An entry whose canonical path leaves the target, e.g. "../x", ends extraction
                // with false; files written for earlier entries stay in place.
                if (!file.getCanonicalPath().startsWith(destCanonical)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                OutputStream out = new FileOutputStream(file);
                try {
                    copy(zis, out);
                } finally {
                    closeQuietly(out);
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(zis);
        }
    }
}
