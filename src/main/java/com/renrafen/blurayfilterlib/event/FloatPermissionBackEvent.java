package com.renrafen.blurayfilterlib.event;

/**
 * 从悬浮窗权限设置页返回
 */
public class FloatPermissionBackEvent {
}
