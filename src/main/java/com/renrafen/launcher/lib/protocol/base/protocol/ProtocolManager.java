/*
 * An eagerly created singleton whose one instance lock guards both the observer map and the data
 * source. Observers are looked up by the exact runtime class of the pushed data, so an observer
 * registered on a superclass or an interface receives nothing. Callbacks and data source requests
 * always run outside the lock, on the caller's thread, which lets an observer or a data source
 * call back into the manager without deadlock.
 */
package com.renrafen.launcher.lib.protocol.base.protocol;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 皮肤与 Launcher 之间的数据通道。皮肤按协议类注册观察者, 并向 Launcher 设置的数据源请求数据;
 * Launcher 通过 {@link #notifyProtocolData(IProtocol)} 把新数据推送给该协议类的观察者。
 */
public class ProtocolManager {
    /**
     * Passed to onError when a request is made while no data source is set.
     */
    public static final int ERROR_NO_DATA_SOURCE = -1;

    private static final ProtocolManager sInstance = new ProtocolManager();

    private final Map<Class<? extends IProtocol>, List<IProtocolObserver>> mObservers = new HashMap<>();
    private IProtocolDataSource mDataSource;

    public static ProtocolManager getInstance() {
        return sInstance;
    }

    /**
     * 由 Launcher 设置, 传 null 则之后的请求都以 onError 结束
     */
    public synchronized void setDataSource(IProtocolDataSource dataSource) {
        mDataSource = dataSource;
    }

    /**
     * 同一观察者对同一协议类只登记一次
     */
    public synchronized void registerSubject(Class<? extends IProtocol> protocol, IProtocolObserver observer) {
        // An empty list is created on first use, and duplicates are kept out so that each push
        // reaches an observer only once.
        List<IProtocolObserver> list = mObservers.get(protocol);
        if (list == null) {
            list = new ArrayList<>();
            mObservers.put(protocol, list);
        }
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public synchronized void unregisterSubject(Class<? extends IProtocol> protocol, IProtocolObserver observer) {
        List<IProtocolObserver> list = mObservers.get(protocol);
        if (list != null) {
            list.remove(observer);
            // Empty lists are dropped, so a protocol with no observers makes notifyProtocolData
            // return at once.
            if (list.isEmpty()) {
                mObservers.remove(protocol);
            }
        }
    }

    /**
     * 把数据交给登记在 data 所属协议类上的观察者, 每个观察者收到的 subject 是它自己。
     * 回调期间注册或注销观察者只影响下一次推送。
     */
    public void notifyProtocolData(IProtocol data) {
        List<IProtocolObserver> targets;
        synchronized (this) {
            // Matched on getClass(), so the key has to be the exact implementing class.
            List<IProtocolObserver> list = mObservers.get(data.getClass());
            if (list == null) {
                return;
            }
            // A copy is taken under the lock so the loop below can run unlocked.
            targets = new ArrayList<>(list);
        }
        for (IProtocolObserver observer : targets) {
            observer.onUpdate(observer, data);
        }
    }

    /**
     * @param type   1 请求数据, 2 用户点击, 由 Launcher 打开对应界面
     * @param result 可以为 null
     */
    public void requestProtocolData(Class<? extends IProtocol> protocol, int type, Bundle bundle,
                                    IProtocolDataResult result) {
        IProtocolDataSource source;
        synchronized (this) {
            // The source is read under the lock and used after it is released, so a concurrent
            // setDataSource affects only later requests.
            source = mDataSource;
        }
        if (source != null) {
            source.onRequest(protocol, type, bundle, result);
        } else if (result != null) {
            result.onError(ERROR_NO_DATA_SOURCE, "no data source for " + protocol.getSimpleName());
            result.onComplete();
        }
    }

    public interface IProtocolObserver {
        void onUpdate(IProtocolObserver subject, IProtocol data);
    }

    /**
     * 一次请求的结果: onSuccess 或 onError, 之后 onComplete
     */
    public interface IProtocolDataResult {
        void onSuccess(IProtocol iProtocol);

        void onError(int code, String errorMsg);

        void onComplete();
    }

    /**
     * Launcher 实现的数据源, 负责回调 result (不为 null 时)
     */
    public interface IProtocolDataSource {
        void onRequest(Class<? extends IProtocol> protocol, int type, Bundle bundle,
                       IProtocolDataResult result);
    }
}
