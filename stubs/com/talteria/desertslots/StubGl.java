package com.talteria.desertslots;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the GPU, so that GlRenderer runs without one: a GL10 whose calls do nothing,
 * except glGenTextures, which hands out fresh texture names.
 */
public class StubGl {
	public static GL10 create() {
		int[] next = {1};
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
				(proxy, method, args) -> {
					if (method.getName().equals("glGenTextures")) {
						IntBuffer names = (IntBuffer) args[1];
						for (int ctr = 0; ctr < (Integer) args[0]; ++ctr)
							names.put(names.position() + ctr, next[0]++);
					}
					// Other calls do nothing here, unlike real GL.
					return method.getReturnType() == int.class ? 0 : null;
				});
	}
}
