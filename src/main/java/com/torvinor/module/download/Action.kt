/*
 * Names five actions: starting and stopping live, updating progress, finishing and waking.
 */
package com.torvinor.module.download

/**
 * @des  调起直播、停止直播、更新进度、结束、唤醒等动作
 */
enum class Action {
    START_LIVE, STOP_LIVE, UPDATE_PROGRESS, FINISH, WAKE
}
