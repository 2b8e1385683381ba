/*
 * Looks up and calls methods, loads classes and creates instances through Java reflection. It
 * works either on an object's own class or on a class loaded by name from a given class loader.
 * Both runMethod overloads complete the parameter types the same way: missing types are taken from
 * the runtime classes of the arguments, then the public method is looked up and invoked.
 * Exceptions are caught, then printed or logged, and the call returns null. The skin helpers use
 * this library's loader when the launcher and skin contexts are the same object, and the skin
 * context's loader otherwise.
 */
package com.renrafen.launcher.lib.protocol.base.util;

import android.content.Context;
import android.text.TextUtils;

import com.renrafen.launcher.lib.protocol.base.Debug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 反射调用相关的工具类
 */
public class ReflectUtil {
    /**
     * 反射执行一个方法
     *
     * @param ins        执行方法的对象
     * @param methodName 执行的方法名
     * @param paramType  执行方法的参数类型
     * @param params     执行方法的参数
     * @return 方法执行后返回的对象,无返回值则为null
     */
    public static Object runMethod(Object ins, String methodName,
                                   Class<?>[] paramType, Object... params) {
        // Stays null on every early return and failure; only a successful invoke replaces it.
        Object obj = null;
        // Set by whichever catch runs, so the finally block can tell a failed call from a
        // successful or early return.
        Exception ex = null;

        try {
            if (ins == null) {
                return obj;
            }
            // With varargs, params is an empty array rather than null when no arguments are
            // passed, so this branch usually yields an empty type array and getMethod then finds
            // the no-argument overload.
            if (paramType == null && params != null) {
                paramType = new Class[params.length];
            }
            // Only an explicit null for params reaches here; it becomes an array of nulls of the
            // declared length, so the method receives null for each argument.
            if (params == null && paramType != null) {
                params = new Object[paramType.length];
            }
            if (paramType != null && params != null) {
                Class<?>[] originalParamTypes = paramType;
                // A type array that is too short is replaced by a fresh one of params.length;
                // otherwise the caller's own array is used and its null slots are filled in place.
                if (paramType.length < params.length) {
                    paramType = new Class[params.length];
                }

                for (int i = 0; i < params.length; i++) {
                    // Example: paramType {null} and params {"a", 5} give a new Class[2]; slot 0
                    // takes String.class from "a", and slot 1 lies past the original array and
                    // takes Integer.class from the boxed 5, so a method declared with int needs
                    // int.class passed explicitly.
                    if (paramType[i] == null) { // 参数类型没有的情况下
                        if (i < originalParamTypes.length && originalParamTypes[i] != null) {
                            paramType[i] = originalParamTypes[i];
                        } else {
                            Object o = params[i];
                            if (o != null) {
                                paramType[i] = o.getClass();
                            } else { // 参数为空
                                // A null argument has no runtime class, so its type slot is left
                                // null.
                                paramType[i] = null;
                            }
                        }
                    }

                }
            }
            Method method = null;
            // Reached only when both paramType and params were null.
            if (paramType == null) { // 没有参数的方法
                // getMethod sees only public methods, including inherited ones, so private or
                // protected methods are not found here.
                method = ins.getClass().getMethod(methodName);
            } else { // 有参数的方法
                method = ins.getClass().getMethod(methodName, paramType);
            }
            if (method == null) {
                return obj;
            }

            if (params == null) { // 方法执行不传递参数
                obj = method.invoke(ins);
            } else {
                obj = method.invoke(ins, params);
            }

            return obj;
        } catch (NoSuchMethodException e) {
            ex = e;
        } catch (IllegalAccessException e) {
            ex = e;
        } catch (InvocationTargetException e) {
            ex = e;
        } catch (Exception e) {
            ex = e;
        } catch (Throwable t) {
            // Errors and other non-Exception throwables propagate without logging, because ex
            // stays null for them.
            throw t;
        } finally {
            // 执行失败时输出异常堆栈
            if (ex != null) {
                // The stack trace is captured as a string so it can go to Debug.showLog together
                // with the method name.
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                ex.printStackTrace(new PrintStream(outputStream));
                String stackTrace = outputStream.toString();
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Debug.showLog("执行方法 \"" + methodName + "\" " + "失败!错误信息如下：", stackTrace);
            }
        }

        // Reached only after a caught exception; successful and early returns leave from inside
        // the try.
        return null;
    }

    /**
     * 反射执行一个方法
     *
     * @param classLoader     类加载器
     * @param clazzName   执行方法的类的完整的名字
     * @param methodName  执行的方法名
     * @param paramsTypes 执行方法参数的类型
     * @param params      方法执行的参数
     * @return 方法执行后返回的对象, 无返回值则为null
     */
    public static Object runMethod(ClassLoader classLoader,
                                   String clazzName, String methodName,
                                   Class<?>[] paramsTypes, Object... params) {
        Object result = null;

        try {
            // TextUtils.isEmpty treats null as empty, so a null loader or a null or empty class
            // name returns null before any lookup.
            if (classLoader == null || TextUtils.isEmpty(clazzName)) {
                return result;
            }

            // Parameter types are completed exactly as in the instance overload: missing slots
            // take the argument's runtime class, and null arguments leave the slot null.
            if (paramsTypes == null && params != null) {
                paramsTypes = new Class[params.length];
            }
            if (params == null && paramsTypes != null) {
                params = new Object[paramsTypes.length];
            }
            if (paramsTypes != null && params != null) {
                Class<?>[] originalParamTypes = paramsTypes;
                if (paramsTypes.length < params.length) {
                    paramsTypes = new Class[params.length];
                }
                for (int i = 0; i < params.length; i++) {
                    if (paramsTypes[i] == null) { // 参数类型没有的情况下
                        if (i < originalParamTypes.length && originalParamTypes[i] != null) {
                            paramsTypes[i] = originalParamTypes[i];
                        } else {
                            Object o = params[i];
                            if (o != null) {
                                paramsTypes[i] = o.getClass();
                            } else { // 参数为空
                                paramsTypes[i] = null;
                            }
                        }
                    }
                }
            }
            Method method = null;
            if (paramsTypes == null) { // 没有参数的方法
                // An unknown class name makes loadClass throw ClassNotFoundException, which the
                // generic Exception catch handles, leaving the result null.
                method = classLoader.loadClass(clazzName).getMethod(methodName);
            } else { // 有参数的方法
                method = classLoader.loadClass(clazzName).getMethod(
                        methodName, paramsTypes);
            }
            if (method == null) {
                return result;
            }

            if (params == null) { // 方法执行不传递参数
                // The null receiver works only for static methods; an instance method makes invoke
                // throw, and that exception is caught and printed.
                result = method.invoke(null);
            } else {
                result = method.invoke(null, params);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null on any failure, and also when the invoked method returns void or null.
        return result;
    }

    /**
     * 用指定的类加载器加载与 targetCls 同名的类
     *
     * @param classLoader 类加载器
     * @param targetCls 要按名字加载的类
     * @return 由 classLoader 加载出的同名类, 失败则为null
     */
    public static Class<?> getOtherClassInSame(final ClassLoader classLoader, Class<?> targetCls) {
        Class<?> clazz = null;
        // Null is returned for a null loader or class, and also when loading fails.
        if (classLoader == null || targetCls == null) {
            return clazz;
        }
        try {
            // Only the binary name of targetCls is used; a same-named class from a different
            // loader is a distinct Class object, so instances of one cannot be cast to the other.
            clazz = classLoader.loadClass(targetCls.getName());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clazz;
    }

    /**
     * 获取对象
     *
     * @param launcherContext Launcher 的 Context
     * @param skinContext   皮肤的 Context
     * @param className       要加载的Class路径 以及class名字
     * @return Object
     */
    public static Object getClassInstanceByReflect(Context launcherContext, Context skinContext,
                                                   String className) {
        Object ins = null;

        // Only skinContext is required; a null launcherContext can never equal a non-null
        // skinContext, so it selects the skin's own loader.
        if (skinContext == null) {
            return ins;
        }

        try {
            ClassLoader classLoader = null;
            // When both are the same Context object, this library's own loader is used, as in
            // getObjectByReflect; otherwise the skin context's loader is used.
            if (launcherContext == skinContext) {
                classLoader = ReflectUtil.class.getClassLoader();
            } else {
                classLoader = skinContext.getClassLoader();
            }
            Class clazz = classLoader.loadClass(className);
            // newInstance needs an accessible no-argument constructor; if one is missing, or
            // className cannot be loaded, the exception is printed and null is returned.
            ins = clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ins;
    }

    /**
     * 使用反射 执行指定类的方法
     *
     * @param launcherContext Launcher的 Context
     * @param className 要加载的Class路径 以及class名字
     * @param paramArrs 参数(第一个参数务必是 type: {@link Context} 的皮肤上下文环境)
     * @return Object
     */
    public static Object getObjectByReflect(Context launcherContext, Object ins,
                                            String className, String methodName,
                                            Object... paramArrs) {
        Object obj = null;
        try {
            // paramArrs must hold at least one element, and the first must be a Context; an empty
            // array or another type throws here, the exception is caught below, and the call
            // yields null.
            Context context = (Context) paramArrs[0];
            ClassLoader classLoader = null;

            if (launcherContext == context) {
                classLoader = ReflectUtil.class.getClassLoader();
            } else {
                classLoader = context.getClassLoader();
            }

            Class clazz = classLoader.loadClass(className);
            // A supplied ins is used as the receiver unchanged; otherwise a fresh instance is
            // built with the no-argument constructor for this single call.
            if (ins == null) {
                ins = clazz.newInstance();
            }

            // 构建 参数类型
            Class<?>[] tempClasses = new Class[paramArrs.length];
            // Types come from the arguments' runtime classes, so a null argument throws here and
            // boxed values never match primitive parameters. Any Context subclass is mapped to
            // Context.class, so the target method must declare its context parameters as Context.
            for (int i = 0; i < paramArrs.length; i++) {
                tempClasses[i] = paramArrs[i].getClass();
                if (paramArrs[i] instanceof Context) {
                    tempClasses[i] = Context.class;
                }
            }

            // 获取需要使用的方法
            Method method = clazz.getMethod(methodName, tempClasses);
            // Returns the method's result, or null for void methods and for any caught failure.
            obj = method.invoke(ins, paramArrs);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return obj;
    }

}
