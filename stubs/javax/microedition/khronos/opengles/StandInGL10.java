package javax.microedition.khronos.opengles;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Stand-in of the GL driver (a device, not rebuilt here): a GL10 that answers every call with
 * nothing, 0 where a number is asked for. The GL thread is the host's too: a run or test calls the
 * renderer's onSurfaceCreated and onDrawFrame itself with this GL10.
 */
public final class StandInGL10 {
	private StandInGL10() {
	}

	public static GL10 create() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						return method.getReturnType() == int.class ? Integer.valueOf(0) : null;
					}
				});
	}
}
