/*
 * Hands the Guice servlet listener the injector obtained from InjectFactory instead of building
 * one here.
 */
package se.c2.inject;

import com.google.inject.Injector;
import com.google.inject.servlet.GuiceServletContextListener;

public class InjectListener extends GuiceServletContextListener {
	 
   
    @Override
	protected Injector getInjector() {
        return InjectFactory.getInjector();

    }


}
