/*
 * Scans running app processes and services, groups them per package with their PSS memory, and
 * clears chosen packages on request while reporting progress. A scan walks processes first and
 * then services, skipping ignored and system packages, tagging whitelisted ones, and summing
 * memory as it goes. Clearing calls each entry's clear either on a worker thread with callbacks
 * posted to the UI thread, or synchronously on the caller's thread. Both paths then record the
 * optimisation time and push a used-memory percentage to every OptListener. One instance is shared
 * through getInstance.
 */
package mobi.rennovik.ezweather.lwp.commonlib.clean.module.memory;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import mobi.rennovik.ezweather.lwp.commonlib.clean.interf.AbsOptimizable;
import mobi.rennovik.ezweather.lwp.commonlib.clean.listener.IExecListener;
import mobi.rennovik.ezweather.lwp.commonlib.clean.listener.IScanListener;
import mobi.rennovik.ezweather.lwp.commonlib.clean.module.memory.bean.AppClearInfo;
import mobi.rennovik.ezweather.lwp.commonlib.clean.module.memory.impl.BlackList;
import mobi.rennovik.ezweather.lwp.commonlib.clean.module.memory.impl.IgnoreList;
import mobi.rennovik.ezweather.lwp.commonlib.clean.module.memory.impl.WhiteList;
import mobi.rennovik.ezweather.lwp.commonlib.clean.time.TimeController;
import mobi.rennovik.ezweather.lwp.commonlib.clean.util.ContextCheckUtil;
import mobi.rennovik.ezweather.lwp.commonlib.clean.util.ThreadUtil;
import mobi.rennovik.ezweather.lwp.commonlib.clean.util.UnitConverter;

public class MemoryManager extends AbsOptimizable<AppClearInfo, Long>{

	/**
	 * Copy-on-write, so listeners can be added or removed while the clearing thread iterates them.
	 */
	List<OptListener> mListeners = new CopyOnWriteArrayList<OptListener>();

    private IList mWhiteList;
    private IList mBlackList;
    private IList mIgnoreList;

	public interface OptListener {
		public void onOpted(int usedPercent);
	}

	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance.
	 */
	private static volatile MemoryManager mInstance;

	public void addListener(OptListener listener) {
		mListeners.add(listener);
	}
	
	public void removeListener(OptListener listener){
		mListeners.remove(listener);
	}
	
	/**
	 * The white and black lists are built on the application context; the ignore list gets the
	 * context as passed in.
	 */
	private MemoryManager(Context apContext) {
		mWhiteList = new WhiteList(apContext.getApplicationContext());
		mBlackList = new BlackList(apContext.getApplicationContext());
		mIgnoreList = new IgnoreList(apContext);
	}

	/**
	 * Only the first call's context is used; later contexts are ignored once the instance exists.
	 */
	public static MemoryManager getInstance(Context context) {
		if (mInstance == null) {
			synchronized (MemoryManager.class) {
				if (mInstance == null) {
					mInstance = new MemoryManager(context);
				}
			}
		}
		return mInstance;
	}

	/**
	 * An empty name or a missing list both count as not whitelisted.
	 */
	private final boolean extraWhite(String pkgName) {
		if (TextUtils.isEmpty(pkgName) || mWhiteList == null) {
			return false;
		} else {
			return mWhiteList.existItem(pkgName);
		}
	}

	private boolean addWhiteItem(String pkg) {
		return mWhiteList.addItem(pkg);
	}

	private boolean removeWhiteItem(String pkg) {
		return mWhiteList.removeItem(pkg);
	}

	public List<String> getWhiteList() {
		return mWhiteList.getAllItems();
	}

	private final boolean extraBlack(String pkgName) {
		if (TextUtils.isEmpty(pkgName) || mBlackList == null) {
			return false;
		} else {
			return mBlackList.existItem(pkgName);
		}
	}
	private boolean addBlackItem(String pkg) {
		return mBlackList.addItem(pkg);
	}

	private boolean removeBlackItem(String pkg) {
		return mBlackList.removeItem(pkg);
	}

	public List<String> getBlackList() {
		return mBlackList.getAllItems();
	}

    public long getAvailMemory(Context apContext) {
        return getAvailMemory(apContext, UnitConverter.SizeType.MB);
    }

	/**
	 * Reads MemoryInfo.availMem, which is in bytes, and converts it to the requested unit. Returns
	 * 0 when the system service is unavailable.
	 */
	public long getAvailMemory(Context apContext, int unit) {
		ActivityManager activityManager = (ActivityManager) apContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager == null) {
			return 0;
		} else {
			MemoryInfo mem_info = new MemoryInfo(); // 实例化一个内存对象
			activityManager.getMemoryInfo(mem_info); // 获得系统可用内存，保存在内存对象里面
			return UnitConverter.unitConverter(mem_info.availMem,
                    UnitConverter.SizeType.B, unit);
		}
	}

	public long getTotalMemory(Context context) {
		return getTotalMemory(context, UnitConverter.SizeType.MB);
	}

	/**
	 * A null context gives 0, and on a read error the byte count stays 0 before conversion.
	 */
	public long getTotalMemory(Context context, int unit) {
		long result = 0;
		if (context == null) {
			return result;
		} else {
			String memInfoPath = "/proc/meminfo";// 系统内存信息文件
			long initial = 0;
			try {
				FileReader fileReader = new FileReader(memInfoPath);
				BufferedReader localBufferedReader = new BufferedReader(
						fileReader, 8192);
				// The first line of /proc/meminfo holds the total. For example, "MemTotal:
				// 3882392 kB" splits on whitespace into ["MemTotal:", "3882392", "kB"], and index
				// 1 times 1024 gives bytes.
				String firstLine = localBufferedReader.readLine();
				String[] arrayOfString = firstLine.split("\\s+");
				for (String num : arrayOfString) {
					Log.i(firstLine, num + "\t");
				}
				initial = Long.valueOf(arrayOfString[1]).intValue() * 1024L;
                localBufferedReader.close();
			} catch (IOException e) {
			}
			return UnitConverter.unitConverter(initial, UnitConverter.SizeType.B, unit);
		}
	}

	/**
	 * A package counts as ignored if it is in the ignore list or carries FLAG_SYSTEM. Lookup
	 * failures, such as an unknown package, are swallowed and leave it not ignored.
	 */
	private boolean isIgnore(PackageManager pm, String pkg) {
		boolean result = false;
		if (TextUtils.isEmpty(pkg)) {
			result = false;
		} else if (mIgnoreList.existItem(pkg)) {
			result = true;
		} else {
			if (pm != null) {
				try { // 判断是否为系统应用
					PackageInfo packageInfo = pm.getPackageInfo(pkg, 0);
					if (packageInfo != null && packageInfo.applicationInfo != null) {
						if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
							return true;
						}
					}
				} catch (Throwable e) {
				}
			}
		}
		return result;
	}

	/**
	 * Builds one AppClearInfo per package and returns them in HashMap order. If the context or
	 * ActivityManager is missing, it calls onScanned with zero counts and returns null. If canExec
	 * fails mid-scan, it returns null without calling onScanned.
	 */
	@Override
	public List<AppClearInfo> scanningSync(Context apContext,
			IScanListener<AppClearInfo, Long> mListener,
			TimeController mController) {
		if (mListener != null) {
			mListener.onScanStart(apContext);
		}
		if (apContext == null) {
			if (mListener != null) {
				mListener.onScanned(apContext, 0, 0l, null);
			}
			return null;
		}
		ActivityManager activityManager = (ActivityManager) apContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager == null) {
			if (mListener != null) {
				mListener.onScanned(apContext, 0, 0l, null);
			}
			return null;
		} else {
			// Maps package name to its info, so a package seen in several processes or services
			// stays one entry holding all its pids.
			HashMap<String, AppClearInfo> mData = new HashMap<String, AppClearInfo>();
			// 通过调用ActivityManager的getRunningAppProcesses()方法获得运行手机当前的进程
			List<RunningAppProcessInfo> listProcesses = activityManager
					.getRunningAppProcesses();
			List<RunningServiceInfo> listServices = activityManager
					.getRunningServices(Integer.MAX_VALUE);

			long allClearUnit = 0;
			int nowClearIndex = 0;
			// The progress denominator counts every process and service, including ones later
			// skipped; for example, 3 processes plus 2 services gives 5.
			int allClearLength = (listProcesses == null ? 0 : listProcesses
					.size())
					+ (listServices == null ? 0 : listServices.size());
			Iterator<RunningAppProcessInfo> iteratorProcess = null;
			Iterator<RunningServiceInfo> iteratorService = null;
			RunningAppProcessInfo elementProcess = null;
			RunningServiceInfo elementService = null;
			Long allUnit = 0l;
			PackageManager pm = apContext.getApplicationContext()
					.getPackageManager();
			long usedTime = 0;
			int scanIndex = 0;
			long startTime = System.currentTimeMillis();
			if (listProcesses != null) {
				iteratorProcess = listProcesses.iterator();
				while (iteratorProcess.hasNext()) {
					// The counter advances before any skip, so skipped entries still move progress
					// forward.
					nowClearIndex += 1;
					elementProcess = iteratorProcess.next();
					if (elementProcess.pkgList == null
							|| elementProcess.pkgList.length == 0) {
						continue;
					}
					for (String pkg : elementProcess.pkgList) {
						if (TextUtils.isEmpty(pkg)) {
							continue;
						}
						// An ignored package removes its whole process from the list and stops
						// reading that process's other packages. Packages of the same process
						// recorded before it stay in mData.
						if (isIgnore(pm, pkg)) {
							iteratorProcess.remove();
							break;
						}

						AppClearInfo appInfo = null;
						if (mData.containsKey(pkg)) {
							appInfo = mData.get(pkg);
						} else {
							// 获取该进程占用的内存（PSS）
                            int[] self_pids = new int[1];
                            self_pids[0] = elementProcess.pid;
                            // PSS is measured only for the pid that first reveals the package.
                            // Later pids of that package are attached by addPid without adding
                            // memory.
                            Debug.MemoryInfo[] self_mi = activityManager
                                    .getProcessMemoryInfo(self_pids);
                            Long dataSize = 0l;
                            if (null != self_mi[0]) {
                                dataSize = (long) self_mi[0].getTotalPss();
                            }
                            appInfo = new AppClearInfo(pkg, null,
                                    extraWhite(pkg) ? 1 : 0, dataSize); // 新建一个应用信息对象并初始化
							AppClearInfo cacheAppInfo = appInfo;
							Long currentUnit = appInfo.getDataSize();
							allUnit += appInfo.getDataSize();
							allClearUnit = allUnit;
							int cacheScanIndex = nowClearIndex;
							mData.put(pkg, appInfo);
							usedTime = System.currentTimeMillis();
							// The controller gets the scan index, -1 for the total, and the time
							// spent since the previous item, and may pause here.
							if (mController != null) {
								mController.sleep(scanIndex, -1, usedTime
										- startTime);
							}
							++scanIndex;
							startTime = System.currentTimeMillis();
							if (mListener != null) {
								if (!ContextCheckUtil.canExec(apContext)) {
									return null;
								} else {
									// Percent uses integer division, so index 2 of 5 gives 40. The
									// denominator is at least 1 here because an element is being
									// visited.
									mListener
											.onScanning(
													apContext,
													cacheScanIndex,
													allClearLength,
													(cacheScanIndex * 100)
															/ allClearLength,
													currentUnit,
													allClearUnit,
													cacheAppInfo);
								}
							}
						}
						// Runs for both new and existing entries, so each pid is attached to every
						// package it hosts.
						appInfo.addPid(elementProcess.pid);
					}
				}
			}
			if (listServices != null) {
				iteratorService = listServices.iterator();
				while (iteratorService.hasNext()) {
					++nowClearIndex;
					elementService = iteratorService.next();
					// Services with pid 0, no component or an empty package are skipped, but they
					// still count toward nowClearIndex.
					if (elementService.pid == 0 || elementService.service == null
                            || TextUtils.isEmpty(elementService.service.getPackageName())) {
						continue;
					}
					AppClearInfo appInfo = null;
					if (mData.containsKey(elementService.service.getPackageName())) {
						appInfo = mData
								.get(elementService.service.getPackageName());
					} else {
						// Unlike the process loop, the ignore check runs only for packages not yet
						// in mData, and it skips only this service.
						if (isIgnore(pm, elementService.service.getPackageName())) {
							continue;
						}
                        int[] self_pids = new int[1];
                        self_pids[0] = elementService.pid;
                        Debug.MemoryInfo[] self_mi = activityManager
                                .getProcessMemoryInfo(self_pids);
                        Long dataSize = 0l;
                        if (null != self_mi[0]) {
                            dataSize = (long) self_mi[0].getTotalPss();
                        }
                        appInfo = new AppClearInfo(elementService.service.getPackageName(), null,
                                extraWhite(elementService.service.getPackageName()) ? 1 : 0, dataSize); // 新建一个应用信息对象并初始化
						AppClearInfo cacheAppInfo = appInfo;
						Long currentUnit = appInfo.getDataSize();
						allUnit += appInfo.getDataSize();
						allClearUnit = allUnit;
						int cacheScanIndex = nowClearIndex;
						mData.put(elementService.service.getPackageName(), appInfo);
						usedTime = System.currentTimeMillis();
						if (mController != null) {
							mController.sleep(scanIndex, -1, usedTime - startTime);
						}
						++scanIndex;
						startTime = System.currentTimeMillis();
						if (mListener != null) {
							if (!ContextCheckUtil.canExec(apContext)) {
								return null;
							} else {
								mListener
										.onScanning(
												apContext,
												cacheScanIndex,
												allClearLength,
												(cacheScanIndex * 100)
														/ allClearLength,
												currentUnit, allClearUnit,
                                                cacheAppInfo);
							}
						}
					}
					appInfo.addPid(elementService.pid);
				}
			}
			List<AppClearInfo> dataArray = new ArrayList<AppClearInfo>(
					mData.values());
			if (mListener != null) {
				// nowClearIndex counts every process and service visited, skipped ones included.
				mListener.onScanned(apContext, nowClearIndex, allClearUnit, dataArray);
			}
			return dataArray;
		}

	}

	/**
	 * Returns at once, with the work running on a thread from ThreadUtil. Nothing happens for a
	 * null context or list.
	 */
	@Override
	public void onOptimization(final Context apContext,
                               final List<AppClearInfo> mClearList, final IExecListener<AppClearInfo, Long> mListener,
                               final TimeController mController) {
		if (apContext != null && mClearList != null) {
			ThreadUtil.startRunnable(new Runnable() {
				@Override
				public void run() {
					// The expected gain is the sum of getDataSize over non-null entries, taken
					// before any clearing.
					Long tempAllUnit = 0l;
					for(int i = 0; i < mClearList.size(); i++){
						AppClearInfo appInfo = mClearList.get(i);
						if(appInfo != null){
							tempAllUnit += appInfo.getDataSize();
						}
					}
                    final Long needOptUnit = tempAllUnit;
					// Free memory in MB before clearing, later compared with stopUnit to report
					// the measured gain.
					final Long startUnit = getAvailMemory(apContext);
                    if (mListener != null) {
                        ThreadUtil.runOnUiThread(apContext, new Runnable() {
                            @Override
                            public void run() {
                                mListener
                                        .onStart(apContext, startUnit, needOptUnit);
                            }
                        });
                    }
					ActivityManager activityManager = (ActivityManager) apContext.getSystemService(Context.ACTIVITY_SERVICE);
					int mIndex = 0;
					final int size = mClearList.size();
					long usedTime;
					Long tempClearUnit = 0l;
					// Iterates the caller's list directly, so that list must not change while this
					// runs.
					for (Iterator<AppClearInfo> mIterator = mClearList.iterator();  mIterator != null && mIterator.hasNext();) {
						usedTime = System.currentTimeMillis();
						final AppClearInfo clearInfo = mIterator.next();
						if(clearInfo == null){
							continue;
						}
						clearInfo.clear(apContext, activityManager);
						usedTime = System.currentTimeMillis() - usedTime;
						if (mController != null) {
							mController.sleep(mIndex, size, usedTime);
						}
						// clearUnit is the running total of reported sizes, and the remainder is
						// needOptUnit minus it. For example, sizes 30 and 50 report 30 then 80
						// cleared, with 50 then 0 left.
						tempClearUnit += clearInfo.getDataSize();
						final Long clearUnit = tempClearUnit;
						// Copied into finals because the posted Runnable runs later, after mIndex
						// and tempClearUnit have moved on.
						final int finalIndex = mIndex;
						if (mListener != null) {
							// If canExec fails, the thread returns with no onSuccess or
							// onComplete, no optimisation time recorded and no OptListener update.
							if (!ContextCheckUtil.canExec(apContext)) {
								return;
							} else {
								ThreadUtil.runOnUiThread(apContext, new Runnable() {
									@Override
									public void run() {
										if (ContextCheckUtil.canExec(apContext)) {
											// Percent uses the next index, so with size 4, index 1
											// reports 50.
											mListener.onProgress(apContext,
													finalIndex,
													size,
													((finalIndex + 1) * 100)
															/ size, clearUnit,
                                                    (needOptUnit - clearUnit),
													needOptUnit, clearInfo);
										}
									}
								});
							}
						}
						++mIndex;
					}
					// The optimisation time is recorded only for a non-empty list.
					if (!mClearList.isEmpty()) {
						updateOptTime();
					}
					for (OptListener l : mListeners) {
						// Gives the used share as a whole percent; 1024 MB free of 4096 gives (1 -
						// 0.25) * 100 = 75. It is recomputed for each listener.
						Float used = (1 - getAvailMemory(apContext)
								* 1.0f / getTotalMemory(apContext)
								* 1.0f) * 100;
						int percent = used.intValue();
						l.onOpted(percent);
					}
					// Read after clearing, so stopUnit - startUnit is the memory actually freed,
					// which can differ from needOptUnit.
					final Long stopUnit = getAvailMemory(apContext);
					if (mListener != null) {
						ThreadUtil.runOnUiThread(apContext, new Runnable() {
							@Override
							public void run() {
								mListener.onSuccess(apContext, stopUnit, needOptUnit,
										(stopUnit - startUnit));
							}
						});
						ThreadUtil.runOnUiThread(apContext, new Runnable() {
							@Override
							public void run() {
								mListener.onComplete(apContext);
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Does the same clearing on the caller's thread with no per-item callbacks, and returns the
	 * summed reported size rather than a measured change. A null context or empty list returns 0.
	 * A missing ActivityManager returns the expected sum without clearing.
	 */
	@Override
	public Long onOptimizationSync(Context apContext,
                                   List<AppClearInfo> mClearList, TimeController mController) {
		if (apContext == null) {
			return 0l;
		}
		if (mClearList == null || mClearList.isEmpty()) {
			return 0l;
		}
		Long tempAllUnit = 0l;
		for(int i = 0; i < mClearList.size(); i++){
			AppClearInfo appInfo = mClearList.get(i);
			if(appInfo != null){
				tempAllUnit += appInfo.getDataSize();
			}
		}
        ActivityManager activityManager = (ActivityManager) apContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return tempAllUnit;
        }
        int mIndex = 0;
        long usedTime;
        for (Iterator<AppClearInfo> mIterator = mClearList.iterator(); mIterator
                .hasNext();) {
            AppClearInfo clearInfo = mIterator.next();
            if (clearInfo == null) {
                continue;
            }
            usedTime = System.currentTimeMillis();
            clearInfo.clear(apContext, activityManager);
            usedTime = System.currentTimeMillis() - usedTime;
            if (mController != null) {
                // Unlike the scan, the controller gets the real list size as the total.
                mController.sleep(mIndex, mClearList.size(), usedTime);
            }
            ++mIndex;
        }
        if (!mClearList.isEmpty()) {
            updateOptTime();
        }
        for (OptListener l : mListeners) {
            Float used = (1 - getAvailMemory(apContext)
                    * 1.0f / getTotalMemory(apContext)
                    * 1.0f) * 100;
            int percent = used.intValue();
            l.onOpted(percent);
        }
		return tempAllUnit;
	}

	/**
	 * Starts from 90 and takes 5 per scanned package below 9 (4 packages give 70), or fixes the
	 * base at 40 for 9 or more. A null scan keeps 90.
	 */
	@Override
	protected int getScoreSyncImpl(Context apContext) {
		int base = 90;
		if (apContext == null) {
			return 0;
		}
		List<AppClearInfo> scanning = scanningSync(apContext, null, null);
		if (scanning != null) {
			if (scanning.size() < 9) {
				base -= scanning.size() * 5;
			} else {
				base = 40;
			}
		}
		long now = getAvailMemory(apContext);
		long all = getTotalMemory(apContext);
		// All three divisions are on longs and run left to right, each truncating before the next.
		return (int) (base - (now / all / 20 * 7));
	}

	/**
	 * Free memory as a fraction of total; 1024 of 4096 MB gives 0.25.
	 */
	@Override
	protected Float getStatusSyncImpl(Context apContext) {

		return getAvailMemory(apContext) * 1.0f / getTotalMemory(apContext)
				* 1.0f;
	}
}
