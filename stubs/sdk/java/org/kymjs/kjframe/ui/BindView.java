// Stand-in for KJFrame's BindView: marks a view field that KJActivity / KJFragment fill from the layout by id.
package org.kymjs.kjframe.ui;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindView {
    int id();

    /** When true the owner (KJActivity / KJFragment) becomes the view's click listener. */
    boolean click() default false;
}
