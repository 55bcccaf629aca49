/*
 * Holds the fixed string names the download module uses: function names that other modules call,
 * event names it sends out, and map keys for task and notification fields. FuncName and
 * NotifyFunction values are built at compile time by prefixing BASE. For example,
 * CREATE_DOWNLOAD_TASKS becomes "download_create_download_tasks". Key values carry no prefix.
 */
package com.torvinor.module.download.constants

/**
 * description: 一些常量
 */

object DownloadConst {

    /**
     * BASE is private, so the prefix only shows up inside the built values. Changing it renames
     * every FuncName and NotifyFunction string at once, and any caller that compares against the
     * literal text would stop matching.
     */
    private const val BASE = "download_"

    object FuncName {

        /**
         * 提供调用方法
         */
        const val CREATE_DOWNLOAD_TASKS = BASE + "create_download_tasks"
        const val RESTART_DOWNLOAD_TASKS = BASE + "restart_download_tasks"
        const val DELETE_DOWNLOAD_TASKS = BASE + "delete_download_tasks"
        const val PAUSE_DOWNLOAD_TASKS = BASE + "pause_download_tasks"
        const val GET_UNFINISHED_DOWNLOAD_TASKS = BASE + "get_unfinished_download_tasks"
        const val UPDATE_PROGRESS = BASE + "update_progress"
        const val PAUSE_ALL_DOWNLOAD_TASK = BASE + "pause_all_download_task"
        const val RESTART_ALL_DOWNLOAD_TASK = BASE + "restart_all_download_task"
        const val SET_NOTIFICATION_CONTENT = BASE + "set_notification_content"
        const val SET_NOTIFICATION_DOWNLOAD_CONTENT = BASE + "set_notification_download_content"
        const val SET_MAX_CONCURRENT_COUNT = BASE + "set_max_concurrent_count"
        const val ALLOW_CELLULAR_DOWNLOAD = BASE + "allow_cellular_download"
        const val SHOW_START_DOWNLOAD_NOTICE = BASE + "show_start_download_notice"
        const val SHOW_DOWNLOAD_FINISH_NOTICE = BASE + "show_download_finish_notice"
        const val ALLOW_NOTIFICATION = BASE + "allow_notification"
        const val START_LIVE = BASE + "start_live"
        const val STOP_LIVE = BASE + "stop_live"


    }

    /**
     * These names go to outside listeners, so they share the same "download_" prefix as the
     * callable names and differ only by their "notify_" part.
     */
    object NotifyFunction {

        /**
         * 需要通知外部的通知
         */
        const val STATE_CHANGE = BASE + "notify_download_state_change"
        const val OVER = BASE + "notify_download_over"
        const val ALL_PROGRESS = BASE + "notify_download_all_progress"
    }

    /**
     * SIZE is "totalFileSize", the same spelling as the OverEntity field, while the other keys use
     * snake case or single words.
     */
    object Key {
        /**
         * 下载的 URL
         */
        const val URL = "url"
        const val PATH = "path"
        const val IDENTIFIER = "identifier"
        //总下载大小
        const val SIZE = "totalFileSize"
        //通知栏标题
        const val NOTIFICATION_TITLE = "notification_title"
        //通知栏内容
        const val NOTIFICATION_CONTENT = "notification_content"
        const val NOTIFICATION_PROGRESS = "notification_progress"

    }
}
