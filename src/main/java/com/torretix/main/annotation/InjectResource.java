package com.torretix.main.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 资源注解（strings.xml,string-array.xml）
 * @ClassName: InjectResource
 *
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectResource {
	/**
	 * @Fields string : string.xml资源id
	 */
	int string() default -1;
	/**
	 * @Fields stringArray : string_array.xml资源id
	 */
	int stringArray() default -1;
}
