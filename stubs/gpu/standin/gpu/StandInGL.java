/*
 * Stand-in for the OpenGL ES 1.x context of a GPU: there is no GPU here. One instance stands for
 * one EGL context. It takes every GL10/GL11 call and draws nothing; names that glGen* hands out
 * are fresh per context, and glGetError/glGetIntegerv/glGetString answer as a small GPU would.
 */
package standin.gpu;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.HashSet;
import java.util.Set;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL10Ext;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

final class StandInGL implements InvocationHandler {

    /** The largest texture side this stand-in reports (GL_MAX_TEXTURE_SIZE). */
    static final int MAX_TEXTURE_SIZE = 4096;

    private int lastName = 0;
    private final Set<Integer> textures = new HashSet<>();
    private final Set<Integer> buffers = new HashSet<>();
    private int boundTexture2d = 0;
    private int boundArrayBuffer = 0;
    private final int[] viewport = new int[4];

    private StandInGL() {
    }

    /** A new context: the returned object implements GL10 and GL11 with their extensions, as a device's does. */
    static GL10 newContext() {
        return (GL10) Proxy.newProxyInstance(StandInGL.class.getClassLoader(),
                new Class<?>[] {GL.class, GL10.class, GL10Ext.class, GL11.class, GL11Ext.class, GL11ExtensionPack.class},
                new StandInGL());
    }

    @Override
    public synchronized Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "glGenTextures":
                generate(textures, args);
                return null;
            case "glGenBuffers":
                generate(buffers, args);
                return null;
            case "glDeleteTextures":
                // Deleting the bound texture or buffer leaves boundTexture2d or boundArrayBuffer
                // as it was here, whereas GL reverts that binding to 0.
                delete(textures, args);
                return null;
            case "glDeleteBuffers":
                delete(buffers, args);
                return null;
            case "glIsTexture":
                // A generated name counts as a texture here from glGenTextures on, whereas GL
                // counts it only once glBindTexture has bound it.
                return textures.contains((Integer) args[0]);
            case "glIsBuffer":
                return buffers.contains((Integer) args[0]);
            case "glBindTexture":
                if ((Integer) args[0] == GL10.GL_TEXTURE_2D) {
                    boundTexture2d = (Integer) args[1];
                }
                return null;
            case "glBindBuffer":
                if ((Integer) args[0] == GL11.GL_ARRAY_BUFFER) {
                    boundArrayBuffer = (Integer) args[1];
                }
                return null;
            case "glViewport":
                for (int i = 0; i < 4; i++) {
                    viewport[i] = (Integer) args[i];
                }
                return null;
            case "glGetError":
                // Always GL_NO_ERROR here, whereas GL reports errors such as GL_INVALID_ENUM or
                // GL_INVALID_VALUE for bad arguments.
                return GL10.GL_NO_ERROR;
            case "glGetString":
                return string((Integer) args[0]);
            case "glGetIntegerv":
                putInts(integers((Integer) args[0]), args);
                return null;
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            case "toString":
                return "StandInGL@" + Integer.toHexString(System.identityHashCode(proxy));
            default:
                // Every other call does nothing and returns zero, false or null, so getters such
                // as glGetFloatv leave their output unwritten, unlike GL.
                return defaultValue(method.getReturnType());
        }
    }

    /** glGen*(n, int[] names, offset) or glGen*(n, IntBuffer names): n names never handed out before in this context. */
    private void generate(Set<Integer> live, Object[] args) {
        int n = (Integer) args[0];
        int[] names = new int[n];
        for (int i = 0; i < n; i++) {
            names[i] = ++lastName;
            live.add(names[i]);
        }
        putInts(names, args);
    }

    /** glDelete*(n, int[] names, offset) or glDelete*(n, IntBuffer names); 0 and unknown names are ignored, as GL does. */
    private static void delete(Set<Integer> live, Object[] args) {
        int n = (Integer) args[0];
        for (int i = 0; i < n; i++) {
            if (args[1] instanceof int[]) {
                live.remove(((int[]) args[1])[(Integer) args[2] + i]);
            } else {
                IntBuffer buffer = (IntBuffer) args[1];
                live.remove(buffer.get(buffer.position() + i));
            }
        }
    }

    /** Writes values into the (int[] params, int offset) or (IntBuffer params) that ends args. */
    private static void putInts(int[] values, Object[] args) {
        Object target = args[1];
        if (target instanceof int[]) {
            System.arraycopy(values, 0, (int[]) target, (Integer) args[2], values.length);
        } else if (target instanceof IntBuffer) {
            IntBuffer buffer = (IntBuffer) target;
            for (int i = 0; i < values.length; i++) {
                buffer.put(buffer.position() + i, values[i]);
            }
        }
    }

    private int[] integers(int pname) {
        switch (pname) {
            case GL10.GL_MAX_TEXTURE_SIZE:
                return new int[] {MAX_TEXTURE_SIZE};
            case GL10.GL_MAX_VIEWPORT_DIMS:
                return new int[] {MAX_TEXTURE_SIZE, MAX_TEXTURE_SIZE};
            case GL10.GL_MAX_TEXTURE_UNITS:
                return new int[] {2};
            case GL10.GL_RED_BITS:
            case GL10.GL_GREEN_BITS:
            case GL10.GL_BLUE_BITS:
            case GL10.GL_ALPHA_BITS:
                return new int[] {8};
            case GL11.GL_VIEWPORT:
                return viewport.clone();
            case GL11.GL_TEXTURE_BINDING_2D:
                return new int[] {boundTexture2d};
            case GL11.GL_ARRAY_BUFFER_BINDING:
                return new int[] {boundArrayBuffer};
            default:
                // An unknown pname writes 0 here, whereas GL raises GL_INVALID_ENUM and leaves
                // params unchanged.
                return new int[] {0};
        }
    }

    private static String string(int name) {
        switch (name) {
            case GL10.GL_VENDOR:
                return "stand-in";
            case GL10.GL_RENDERER:
                return "stand-in (draws nothing)";
            case GL10.GL_VERSION:
                return "OpenGL ES-CM 1.1";
            case GL10.GL_EXTENSIONS:
                return "";
            default:
                return null;
        }
    }

    private static Object defaultValue(Class<?> type) {
        if (!type.isPrimitive() || type == void.class) {
            return null;
        }
        if (type == boolean.class) {
            return false;
        }
        if (type == float.class) {
            return 0f;
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == double.class) {
            return 0d;
        }
        if (type == char.class) {
            return (char) 0;
        }
        if (type == byte.class) {
            return (byte) 0;
        }
        if (type == short.class) {
            return (short) 0;
        }
        return 0;
    }
}
