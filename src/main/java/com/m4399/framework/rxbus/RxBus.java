/*
 * Each register call adds one subscription for its target to a single serialized PublishSubject.
 * Every posted tag and event pair reaches every registered target and is filtered there by tag and
 * parameter type before the reflective call. Subscriptions are keyed by object identity, so equal
 * but distinct objects register separately. Handler methods are scanned once, at registration.
 */
package com.m4399.framework.rxbus;

import android.util.Log;

import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * 按标签分发的事件总线。register 的对象中以 @Subscribe(tags = {@Tag("...")}) 标记的单参数方法
 * （含父类中的），在主线程收到 post 的同标签事件，事件须能赋给该参数的类型。
 */
public class RxBus {

    private static RxBus instance;

    /**
     * SerializedSubject makes onNext safe to call from several threads at once, which matters
     * because post may be called from any thread.
     */
    private final Subject<Object[], Object[]> bus = new SerializedSubject<>(PublishSubject.<Object[]>create());
    /**
     * IdentityHashMap compares targets with ==, so a subscriber that overrides equals cannot share
     * an entry with another object. All access synchronizes on the map itself.
     */
    private final Map<Object, Subscription> subscriptions = new IdentityHashMap<>();

    public static synchronized RxBus get() {
        if (instance == null) {
            instance = new RxBus();
        }
        return instance;
    }

    public void register(final Object target) {
        // A null target, or one already registered, is ignored, so calling register again for the
        // same target does not subscribe it twice.
        if (target == null || isRegistered(target)) {
            return;
        }
        // Scanning happens once here, and the subscriber below captures the list and reuses it for
        // every event.
        final List<Method> methods = findSubscribeMethods(target.getClass());
        // onBackpressureBuffer queues events that arrive faster than the main thread handles them,
        // instead of failing with a backpressure error. observeOn moves every delivery to the main
        // thread, so a post from a background thread returns before any handler runs.
        Subscription subscription = bus.onBackpressureBuffer().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object[]>() {
            @Override
            public void call(Object[] event) {
                // An event queued before unregister is not delivered after it.
                if (isRegistered(target)) {
                    // event[0] is always the tag string and event[1] the payload, as built by
                    // post.
                    dispatch(target, methods, (String) event[0], event[1]);
                }
            }
        });
        // Until this put completes, isRegistered is false for the target, so the subscriber
        // ignores any event delivered before that.
        synchronized (subscriptions) {
            subscriptions.put(target, subscription);
        }
    }

    public void unregister(Object target) {
        Subscription subscription;
        synchronized (subscriptions) {
            // The removal happens under the lock and the unsubscribe happens outside it; an
            // unknown target is ignored.
            subscription = subscriptions.remove(target);
        }
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    public boolean isRegistered(Object target) {
        synchronized (subscriptions) {
            return subscriptions.containsKey(target);
        }
    }

    public void post(String tag, Object event) {
        // The tag and payload travel together as a two-element array. If no target is registered
        // the event is lost, because PublishSubject keeps nothing for later subscribers.
        bus.onNext(new Object[]{tag, event});
    }

    private static List<Method> findSubscribeMethods(Class<?> clazz) {
        List<Method> methods = new ArrayList<>();
        // Walks up the superclass chain and stops before Object, so annotated methods declared in
        // parent classes are found too.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                // Annotated methods with zero or several parameters are skipped without notice.
                // setAccessible allows private handlers to be invoked.
                if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 1) {
                    method.setAccessible(true);
                    methods.add(method);
                }
            }
        }
        return methods;
    }

    private static void dispatch(Object target, List<Method> methods, String tag, Object event) {
        for (Method method : methods) {
            // A handler runs only when one of its tags matches and the payload fits its parameter
            // type; when several methods match, each of them runs.
            if (!hasTag(method, tag) || !accepts(method.getParameterTypes()[0], event)) {
                continue;
            }
            try {
                // An exception thrown by a handler is logged with its cause, and it does not stop
                // the remaining handlers or end the subscription.
                method.invoke(target, event);
            } catch (InvocationTargetException e) {
                Log.e("RxBus", "subscriber of " + tag + " failed", e.getCause());
            } catch (IllegalAccessException e) {
                Log.e("RxBus", "subscriber of " + tag + " failed", e);
            }
        }
    }

    private static boolean hasTag(Method method, String tag) {
        for (Tag t : method.getAnnotation(Subscribe.class).tags()) {
            // Tags match by exact string equality, so case must match too.
            if (t.value().equals(tag)) {
                return true;
            }
        }
        return false;
    }

    private static boolean accepts(Class<?> type, Object event) {
        // A null payload matches any reference parameter but no primitive one, because null cannot
        // be unboxed.
        if (event == null) {
            return !type.isPrimitive();
        }
        if (type.isPrimitive()) {
            // Primitive parameters are swapped for their wrapper types because isInstance is false
            // for primitives. For example, post(tag, 5) boxes to Integer and reaches an int
            // handler, but not a long handler, since an Integer is not a Long.
            type = type == int.class ? Integer.class : type == long.class ? Long.class
                    : type == boolean.class ? Boolean.class : type == float.class ? Float.class
                    : type == double.class ? Double.class : type == short.class ? Short.class
                    : type == byte.class ? Byte.class : Character.class;
        }
        return type.isInstance(event);
    }
}
