package com.renrafen.launcher.lib.protocol.data.base;

import com.renrafen.launcher.lib.protocol.base.protocol.IProtocol;

/**
 * 时钟协议: 皮肤点击时间时请求 Launcher 打开时钟
 */
public class ClockProtocol implements IProtocol {
}
