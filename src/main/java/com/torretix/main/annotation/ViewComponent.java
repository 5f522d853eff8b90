package com.torretix.main.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * view注解
 * @ClassName: ViewComponent
 *
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewComponent {
	/**
	 * @Fields id : R.id.*
	 */
	int id() default -1;
	/**
	 * @Fields click : onClick绑定的事件方法名
	 */
	String click() default "";
	/**
	 * @Fields longClick : onLongClick绑定的事件方法名
	 */
	String longClick() default "";
}
