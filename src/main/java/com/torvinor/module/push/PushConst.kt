/*
 * Holds the string constants of the push module: the function names that callers pass to
 * PushModule.invoke, and two small groups of key strings used alongside them.
 */
package com.torvinor.module.push

object PushConst {
    object FuncName {
        /**
         * Each FuncName value is this prefix plus a fixed suffix, so SET_ALIAS is push_set_alias,
         * and PushModule.invoke compares against the full prefixed string.
         */
        private const val MODULE_NAME = "push_"
        const val SET_ALIAS = MODULE_NAME + "set_alias"
        const val DELETE_ALIAS = MODULE_NAME + "delete_alias"
        const val SET_TAGS = MODULE_NAME + "set_tags"
        const val ADD_TAGS = MODULE_NAME + "add_tags"
        const val DELETE_TAGS = MODULE_NAME + "delete_tags"
        /**
         * The constant is named CLEAR, but its value ends in clean_tags, and PushModule routes it
         * to cleanTags.
         */
        const val CLEAR_TAGS = MODULE_NAME + "clean_tags"
        const val GET_ALL_TAGS = MODULE_NAME + "get_all_tags"
        const val ADD_LOCAL_NOTIFICATION = MODULE_NAME + "add_local_notification"
        const val REMOVE_LOCAL_NOTIFICATION = MODULE_NAME + "remove_local_notification"
        const val CLEAR_LOCAL_NOTIFICATION = MODULE_NAME + "clear_local_notification"
        const val RECEIVE_LOCAL_PUSH = MODULE_NAME + "notify_receive_local_push"
        const val RECEIVE_REMOTE_PUSH = MODULE_NAME + "notify_receive_remote_push"
        const val GAME_INIT = MODULE_NAME + "game_init"
        const val CHECK_TAG_BIND_STATE = MODULE_NAME + "check_tag_bind_state"
    }

    object PushInfo {
        const val EXT = "ext"
        const val TIME = "time"
        const val TITLE = "title"
        const val CONTENT = "content"
        const val NOTIFICATION_ID = "notification_id"
    }

    object Keys {
        const val REMOTE_EXT = "mihoyo_ext"
        const val LOCAL_TAG = "local_tag"
    }
}
