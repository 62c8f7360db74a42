/*
 * Builds a single Guice injector from InjectModule on first call and returns it afterwards.
 * Double-checked locking on a volatile field stops two concurrent first calls from each building
 * one.
 */
package se.c2.inject;

import com.google.inject.Guice;
import com.google.inject.Injector;

/**
 * The application's one injector, built from InjectModule on first use.
 */
public final class InjectFactory {

    private static volatile Injector injector;

    private InjectFactory() {
    }

    public static Injector getInjector() {
        if (injector == null) {
            synchronized (InjectFactory.class) {
                if (injector == null) {
                    injector = Guice.createInjector(new InjectModule());
                }
            }
        }
        return injector;
    }
}
