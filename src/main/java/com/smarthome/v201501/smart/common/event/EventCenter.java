/*
 * Routes events by interface and numeric id. Registering a listener records it under its source
 * for each event interface it implements, and records that interface's @EventID-annotated methods
 * by id. notifyEvent looks up the method for an interface and id, then invokes it by reflection on
 * the listener registered for that interface under every source. Dispatch runs on the main thread,
 * posting there first when called from another thread, and removeSource drops all listeners
 * registered for one source.
 */
package com.smarthome.v201501.smart.common.event;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 事件分发类 
 */
public class EventCenter {

	private static final String TAG = "EventCenter";

	/** 来源-监听对象列表 */
	private static Map<Integer, Map<Class<? extends IEventListener>, IEventListener>> sEventSource = new HashMap<Integer, Map<Class<? extends IEventListener>, IEventListener>>();

	/** 接口-函数列表 */
	private static Map<Class<? extends IEventListener>, Map<Integer, Method>> sEventMethodMap = new HashMap<Class<? extends IEventListener>, Map<Integer, Method>>();

	/** 主线程[UI线程]的Handler */
	private static Handler sMainHandler = new Handler(Looper.getMainLooper());

	/**
	 * 把事件接口的注解方法添加到接口-函数列表
	 * 
	 * @param clazz 事件接口
	 */
	private static void addListenerIfNeed(
			Class<? extends IEventListener> clazz) {
		// 若该接口尚无函数列表则创建
		Map<Integer, Method> methodMap = sEventMethodMap.get(clazz);
		if (methodMap == null) {
			methodMap = new HashMap<Integer, Method>();
			sEventMethodMap.put(clazz, methodMap);
		}

		// getMethods on an interface includes methods from its superinterfaces; if two methods
		// carry the same id, the one visited last wins.
		Method[] methods = clazz.getMethods();
		//STEP  【收集带EventID注解的方法】
		for (Method method : methods) { 
			EventID annotation = method.getAnnotation(EventID.class);
			if (annotation != null) {
				methodMap.put(annotation.id(), method);
			}
		}
	}

	/**
	 * 事件监听增加：遍历对象实现的接口并沿父类递归向上查找
	 * 
	 * @param clazz
	 *            当前类
	 * @param listener
	 *            事件监听实现对象
	 * @param listenerMap
	 *            事件监听-对象列表
	 */
	private static void addListener(
			Class<?> clazz,
			IEventListener listener,
			Map<Class<? extends IEventListener>, IEventListener> listenerMap) {
		// 若参数为空则返回
		if (clazz == null) {
			return;
		}
		// getInterfaces returns only interfaces named directly on this class, so a listener is
		// keyed by those and not by their superinterfaces; superclasses are covered by the
		// recursion below, which ends when getSuperclass returns null.
		Class<?>[] interfaces = clazz.getInterfaces();
		int _N = interfaces.length;
		//STEP 【事件监听】对象实现的接口列表
		for (int i = 0; i < _N; i++) {
			final Class<?> _obj = interfaces[i];
			//判断是否为EventListener类型，即IEventListener的子接口
			if (IEventListener.class.isAssignableFrom(_obj)) {
				// Within one source there is one listener per interface, so a later registration
				// for the same interface replaces the earlier one.
				Class<? extends IEventListener> interfaceClass = (Class<? extends IEventListener>) _obj;
				//STEP【事件发送】把事件接口的方法加入接口-函数列表
				addListenerIfNeed(interfaceClass);
				//STEP【事件监听】把事件监听加入到事件监听-对象列表
				listenerMap.put(interfaceClass, listener);
			}
		}

		//STEP【事件监听】递归处理父类
		Class<?> superClass = clazz.getSuperclass();
		addListener(superClass, listener, listenerMap);
	}

	/**
	 * 注册到事件中心
	 */
	public static void addListenerWithSource(Object source, IEventListener listener) {
		// Sources are keyed by hashCode, so two sources with equal hash codes share one listener
		// map and are removed together.
		final int _sid = source.hashCode();
		//STEP[事件发送]:获取该来源的监听列表
		Map<Class<? extends IEventListener>, IEventListener> listenerMap = sEventSource
				.get(_sid);
		//STEP[事件发送]:若监听列表为空则重新初始化建立
		if (listenerMap == null) {
			listenerMap = new HashMap<Class<? extends IEventListener>, IEventListener>();
			sEventSource.put(_sid, listenerMap);
		}
		//STEP[事件发送]：对象事件监听递归添加到事件中心对象列表
		addListener(listener.getClass(), listener, listenerMap);
	}

	public static void removeSource(Object source) {
		final int _sid = source.hashCode();
		sEventSource.remove(_sid);
	}

	public static void notifyEvent(final Class<? extends IEventListener> clazz,
			final int id, final Object... args) {
		if (clazz == null) {
			return;
		}

		// 非主线程时转到主线程分发
		if (Looper.myLooper() != sMainHandler.getLooper()) {
			// The call returns before delivery, and the same arguments are replayed later on the
			// main looper.
			sMainHandler.post(new Runnable() {
				@Override
				public void run() {
					notifyEvent(clazz, id, args);
				}
			});
			return;
		}

		//STEP【事件发送】根据接口找到事件ID-方法的映射列表
		Map<Integer, Method> methodMap = sEventMethodMap.get(clazz);
		if (methodMap != null) {
			Method method = methodMap.get(id);
			if (method != null) {
				//STEP【事件发送】遍历所有来源的监听，对实现该接口的对象调用方法
				Iterator<Map<Class<? extends IEventListener>, IEventListener>> iterator = sEventSource
						.values().iterator();
				// args go straight to Method.invoke, so their count and types must match the
				// annotated method. A listener that throws ends delivery for this notification:
				// the exception is printed and the remaining sources are skipped.
				try {
					while (iterator.hasNext()) {
						Map<Class<? extends IEventListener>, IEventListener> map = iterator
								.next();
						IEventListener receiver = map.get(clazz);
						if (receiver != null) {
							//反射触发方法
							method.invoke(receiver, args);
						}
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void main(String[] args) {

		// test object
		TestEvent testEvent = new TestEvent();
		MyEvent myEvent = new MyEvent();

		Object object = new Object();

		System.out.println("begin");

		{
			// 注册
			EventCenter.addListenerWithSource(object, testEvent);
			EventCenter.addListenerWithSource(object, myEvent);

			// 广播
			EventCenter.notifyEvent(IEventListener.class,
					EventID.EVENT_TEST_ID);
			EventCenter.notifyEvent(IMyEventListener.class,
					EventID.EVENT_TEST_ID);
			EventCenter.notifyEvent(IMyEventListener.class,
					EventID.EVENT_MY_ID);

			// 移除
			EventCenter.removeSource(object);

			// 广播
			EventCenter.notifyEvent(IEventListener.class,
					EventID.EVENT_TEST_ID);
			EventCenter.notifyEvent(IMyEventListener.class,
					EventID.EVENT_TEST_ID);
			EventCenter.notifyEvent(IMyEventListener.class,
					EventID.EVENT_MY_ID);
		}

		System.out.println("end");
	}

}
