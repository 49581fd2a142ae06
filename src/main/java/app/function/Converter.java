/*
 * A single-method function that maps a P1 value to an R.
 */
package app.function;

public interface Converter<P1,R> {
  R convert(P1 p1);
}
