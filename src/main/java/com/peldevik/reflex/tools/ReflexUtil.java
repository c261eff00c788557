/*
 * Reflection helpers that load classes by name, build instances through public constructors, read
 * public fields and call public methods. Calls taking an Object[] learn parameter types from
 * getMethodInfo. getMethodInfo picks the first public method with that name and argument count, so
 * overloads of equal count resolve in getMethods order, not by argument type. getClass and
 * doClassStaticMethod return null on failure, and the other entry points throw.
 */
package com.peldevik.reflex.tools;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflexUtil {
	
	/**
	 * A null name or any load failure gives null.
	 */
	public static Class<?> getClass(String className){
		
		if (className == null) {
			return null;
		}
		Class<?> clz = null;
		try {
			clz = Class.forName(className);
		} catch (Exception e) {}
		return clz;
	}

	/**
	 * Compares against the trimmed name and prints each name match. A count of zero or less, or no
	 * method with that count, gives null. Class.getMethod treats a null type array as empty, so
	 * callers then look up a no-arg method.
	 */
	private static Class<?>[] getMethodInfo(String className, String methodName, int numOfParam) {
		Class<?>[] result = null;
		if (className == null || methodName == null || numOfParam <= 0) {
			return null;
		}
		try {
			Class<?> c = Class.forName(className);
			Method[] methods = c.getMethods();
			for (int i = 0; i < methods.length; i++) {
				String mn = methods[i].getName();
				if (mn.equals(methodName.trim())) {
					System.out.println("方法名称:" + mn);
					Class<?>[] classes = methods[i].getParameterTypes();
					if(classes != null && numOfParam == classes.length){
						result = classes;
						break;
					}
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}
	
	/**
	 * Same search on an already loaded class, catching any exception.
	 */
	private static Class<?>[] getMethodInfo(Class<?> c, String methodName, int numOfParam) {
		Class<?>[] result = null;
		if (c == null || methodName == null || numOfParam <= 0) {
			return null;
		}
		try {
			Method[] methods = c.getMethods();
			for (int i = 0; i < methods.length; i++) {
				String mn = methods[i].getName();
				if (mn.equals(methodName.trim())) {
					System.out.println("方法名称:" + mn);
					Class<?>[] classes = methods[i].getParameterTypes();
					if(classes != null && numOfParam == classes.length){
						result = classes;
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}

	/**
	 * Needs a public no-arg constructor.
	 */
	public static Object newInstance(String className) throws Exception {
		if (className == null) {
			return null;
		}
		Class<?> clz = Class.forName(className);
		Constructor<?> constructor = clz.getConstructor(new Class[] {});
		return constructor.newInstance(new Object[] {});
	}

	/**
	 * Types come from each argument's runtime class, so an Integer argument matches an Integer
	 * parameter but not int or a supertype. A null element throws NullPointerException.
	 */
	public static Object newInstance(String className, Object[] pArgs) throws Exception {
		if (className == null) {
			return null;
		}
		Class<?> clz = Class.forName(className);
		Class<?> argType[] = new Class[pArgs.length];
		for (int i = 0, len = pArgs.length; i < len; i++) {
			argType[i] = pArgs[i].getClass();
		}
		Constructor<?> constructor = clz.getConstructor(argType);
		return constructor.newInstance(pArgs);
	}

	/**
	 * getField finds public fields only, inherited ones included; for a static field the object
	 * passed to get is ignored.
	 */
	public Object getStaticProperty(String className, String fieldName) throws Exception {
		if (className == null) {
			return null;
		}
		Class<?> clz = Class.forName(className);
		Field field = clz.getField(fieldName);
		return field.get(clz);
	}

	public Object getProperty(Object obj, String property) throws Exception {
		Class<?> clz = obj.getClass();
		Field field = clz.getField(property);
		return field.get(obj);
	}

	/**
	 * Same lookup as invokeStaticMethod, but any failure returns null.
	 */
	public static Object doClassStaticMethod(String className, String methodName, Object[] pArgs) {
		try {
			Class<?> c = Class.forName(className);
			if (c != null) {
				Class<?>[] argsClass = new Class[pArgs.length];
				Method m = c.getMethod(methodName, getMethodInfo(className,methodName,pArgs.length));
				return m.invoke(null, pArgs);
			}
		} catch (Exception e) {
		}
		return null;
	}

	public static Object invokeStaticMethod(String className, String methodName, Object[] pArgs) throws Exception {
		Class<?> c = Class.forName(className);
		Class<?>[] argsClass = new Class[pArgs.length];
		Method m = c.getMethod(methodName, getMethodInfo(className, methodName, pArgs.length));
		return m.invoke(null, pArgs);
	}

	/**
	 * Looks up and calls a public method with no parameters.
	 */
	public static Object invokeMethod(Object receiver, String methodName) throws Exception {
		Class<?> c = receiver.getClass();
		Class<?>[] argsClass = new Class[]{};
		Method m = c.getMethod(methodName, argsClass);
		return m.invoke(receiver, new Object[]{});
	}
	
	/**
	 * Matches a method with exactly one parameter of the given type.
	 */
	public static Object invokeMethod(Object receiver, String methodName, Class<?> args, Object pArgs) throws Exception {
		Class<?> c = receiver.getClass();
		Method m = c.getMethod(methodName, args);
		return m.invoke(receiver, pArgs);
	}

	/**
	 * Resolves the method on the receiver's runtime class by name and argument count.
	 */
	public static Object invokeMethod(Object receiver, String methodName, Object[] pArgs) throws Exception {
		Class<?> c = receiver.getClass();
		Class<?>[] argsClass = new Class[pArgs.length];
		Method m = c.getMethod(methodName, getMethodInfo(receiver.getClass(), methodName,pArgs.length));
		return m.invoke(receiver, pArgs);
	}

	/**
	 * False when o is null.
	 */
	public static boolean isInstance(Object o, Class<?> cls) {
		return cls.isInstance(o);
	}
}
