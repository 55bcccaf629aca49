package com.dalvivex.sdk.platform.common.mvp;

/**
 * Marker for the models (server calls) that presenters use.
 */
public interface BaseMvpModel {
}
