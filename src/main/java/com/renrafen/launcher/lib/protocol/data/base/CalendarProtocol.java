package com.renrafen.launcher.lib.protocol.data.base;

import com.renrafen.launcher.lib.protocol.base.protocol.IProtocol;

/**
 * 日历协议: 皮肤点击日期时请求 Launcher 打开日历
 */
public class CalendarProtocol implements IProtocol {
}
