// Stand-in for the outside language library: marks a static String field as translatable text.
package LanguageTools.LiveLanguagePackage;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface LiveLanguageString
{
}
