package com.sonyericsson.video.vu;

/** VUサービスに対する処理の基底クラス */
abstract class VUBaseTask {
    /**
     * 処理を実行します。
     * 
     * @param serviceHolder VUサービスの保持者
     * @param acManager アカウント管理
     * @param dlManager ダウンロード管理
     */
    abstract void run(VUServiceHolder serviceHolder, AccountManager acManager,
            DownloadManager dlManager);
}
