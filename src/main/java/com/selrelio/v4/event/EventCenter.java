/*
 * Delivers events to listeners by reflection. Each listener is stored under its source's hash
 * code, once for every listener interface that its class or superclasses name directly. The
 * EventID-annotated methods of each such interface are indexed by id. notifyEvent finds the method
 * for an interface and id and invokes it on that interface's listener in every source, always on
 * the main thread.
 */
package com.selrelio.v4.event;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class EventCenter {

    private static final String TAG = "EventCenter";
    /**
     * Keyed by hashCode, so removeSource needs an object with the same hash code. Each source
     * holds at most one listener per interface, and a later one replaces the earlier.
     */
    static private Map<Integer, Map<Class<? extends IEventListener>, IEventListener>> sEventSource = new HashMap<>();//key --> source id，value --> (key --> 事件监听类，value -->监听类的指定实例)
    /**
     * Never cleared, even after every source that used an interface has been removed.
     */
    static private Map<Class<? extends IEventListener>, Map<Integer, Method>> sEventMethodMap = new HashMap<>();// key --> 事件监听类，value --> (key --> 事件id，Method --> 事件对应的method)
    static private Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void main(String[] args) {

        TestEvent testEvent = new TestEvent();
        MyEvent myEvent = new MyEvent();

        Object source = new Object();
        System.out.println("begin");

        // 监听事件
        addListenerWithSource(source, testEvent);
        addListenerWithSource(source, myEvent);

        // 发送内容
        notifyEvent(IEventListener.class, EventID.EVENT_SYSTEM_STATUS_ID);
        notifyEvent(IMyEventListener.class, EventID.EVENT_SYSTEM_STATUS_ID);
        // Only this call reaches a listener: id 2 maps to onMyEvent, which MyEvent registered
        // under IMyEventListener. TestEvent's interface declares no annotated methods.
        notifyEvent(IMyEventListener.class, EventID.EVENT_MY_ID);

        // 移除监听
        removeSource(source);
        notifyEvent(IEventListener.class, EventID.EVENT_SYSTEM_STATUS_ID);
        notifyEvent(IMyEventListener.class, EventID.EVENT_SYSTEM_STATUS_ID);
        notifyEvent(IMyEventListener.class, EventID.EVENT_MY_ID);

        System.out.println("end");
    }

    // 收集监听接口中被@EventID注解的方法
    private static void addListenerIfNeed(Class<? extends IEventListener> clz) {
        // sEventMethodMap中已经存在就直接使用；否则新建
        Map<Integer, Method> methodMap = sEventMethodMap.get(clz);
        if (methodMap == null) {
            methodMap = new HashMap<>();
            sEventMethodMap.put(clz, methodMap);
        }

        // 遍历clz中的所有 public方法，如果方法上被@EventID注解了，则将 <注解id, 方法> 放入 clz 对应的 map集合中
        Method[] methods = clz.getMethods();
        for (Method method : methods) {
            EventID an = method.getAnnotation(EventID.class);
            if (an != null) {
                methodMap.put(an.id(), method);
            }
        }
    }

    private static void addListener(Class<?> clz, IEventListener listener, Map<Class<? extends IEventListener>, IEventListener> map) {
        if (clz == null) {
            return;
        }

        // 遍历实现的接口
        Class<?>[] interfaces = clz.getInterfaces();
        for (Class<?> aClass : interfaces) {
            if (IEventListener.class.isAssignableFrom(aClass)) {// 如果是IEventListener的子接口
                @SuppressWarnings("unchecked")
                Class<? extends IEventListener> cls = (Class<? extends IEventListener>) aClass;
                addListenerIfNeed(cls);
                map.put(cls, listener);
            }
        }

        // 父类也继续递归
        Class<?> superClz = clz.getSuperclass();
        addListener(superClz, listener, map);
    }

    // 把source跟监听者绑定起来，removeSource时按source整体移除
    public static void addListenerWithSource(Object source, IEventListener listener) {
        int hashcode = source.hashCode();
        Map<Class<? extends IEventListener>, IEventListener> map = sEventSource.get(hashcode);
        if (map == null) {
            map = new HashMap<>();
            sEventSource.put(hashcode, map);
        }
        addListener(listener.getClass(), listener, map);
    }

    public static void removeSource(Object source) {
        int hashcode = source.hashCode();
        sEventSource.remove(hashcode);
    }

    public static void notifyEvent(final Class<? extends IEventListener> clazz, final int id, final Object... args) {
        if (clazz == null) {
            return;
        }
        // Off the main thread, the same call is posted to the main thread and this one returns at
        // once.
        if (Looper.myLooper() != sMainHandler.getLooper()) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyEvent(clazz, id, args);
                }
            });
            return;
        }
        Map<Integer, Method> methodMap = sEventMethodMap.get(clazz);
        if (methodMap == null) {
            return;
        }

        // If the interface has no method for this id, the call does nothing.
        Method m = methodMap.get(id);
        if (m == null) {
            return;
        }

        Collection<Map<Class<? extends IEventListener>, IEventListener>> maps = sEventSource.values();
        try {
            for (Map<Class<? extends IEventListener>, IEventListener> map : maps) {
                IEventListener listener = map.get(clazz);
                if (listener != null) {
                    // args must match the method's parameters. Because the try wraps the whole
                    // loop, a listener that throws stops delivery to the rest, and the rest follow
                    // HashMap order.
                    m.invoke(listener, args);
                }
            }
        } catch (IllegalAccessException e) {
            Log.e(TAG, "e = " + e);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "e = " + e);
        }

    }
}
