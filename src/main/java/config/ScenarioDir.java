/*
 * Guice binding annotation, retained at runtime, qualifying injections bound under ScenarioDir.
 */
package config;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface ScenarioDir
{
}
