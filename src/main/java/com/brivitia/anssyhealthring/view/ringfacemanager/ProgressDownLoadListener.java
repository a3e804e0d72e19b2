/*
 * Lets a downloader report percent progress, the saved file path, or failure.
 */
package com.brivitia.anssyhealthring.view.ringfacemanager;

/**
 * 文件下载回调, 在下载线程中调用
 */
public interface ProgressDownLoadListener {

    void onDownloading(int progress);

    void onDownloadSuccess(String path);

    void onDownloadFailed();
}
