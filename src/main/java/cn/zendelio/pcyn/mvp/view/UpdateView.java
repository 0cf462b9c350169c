/*
 * Callbacks for the update flow: the check result, download progress in percent or its failure,
 * then the downloaded file to install.
 */
package cn.zendelio.pcyn.mvp.view;

import java.io.File;

import cn.zendelio.pcyn.entity.BaseEntity;
import cn.zendelio.pcyn.entity.UpdateEntity;

public interface UpdateView {
    void CheckUpdateCallback(BaseEntity<UpdateEntity> data);

    void DownloadProgress(int percent);

    void DownloadProgressFail(String msg);

    void InstallApk(File file);
}
