package app.metrics;

import com.google.inject.BindingAnnotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A Guice binding annotation.
 */
@BindingAnnotation
@Retention(RetentionPolicy.RUNTIME)
public @interface MetricsBinding {
}
