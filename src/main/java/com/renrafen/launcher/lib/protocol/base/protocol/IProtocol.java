package com.renrafen.launcher.lib.protocol.base.protocol;

/**
 * Launcher 与皮肤之间交换的数据; 实现类的 Class 即协议的标识
 */
public interface IProtocol {
}
