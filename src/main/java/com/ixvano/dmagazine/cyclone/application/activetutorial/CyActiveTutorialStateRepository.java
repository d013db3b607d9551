package com.ixvano.dmagazine.cyclone.application.activetutorial;

import androidx.annotation.NonNull;

/**
 * アクティブチュートリアルの保存・表示状態を管理するリポジトリです。
 */
public interface CyActiveTutorialStateRepository {
    /**
     * 指定した識別子のアクティブチュートリアルが表示済か確認します。
     *
     * @param identifier アクティブチュートリアルの識別子
     * @return 指定した識別子のアクティブチュートリアルの表示状況
     */
    boolean isShown(@NonNull CyActiveTutorialIdentifier identifier);

    /**
     * 指定した識別子のアクティブチュートリアルを保存します。
     *
     * @param identifier アクティブチュートリアルの識別子
     */
    void saveShownStatus(@NonNull CyActiveTutorialIdentifier identifier);
}
