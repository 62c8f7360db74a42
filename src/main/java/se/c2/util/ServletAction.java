package se.c2.util;

import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base for request handlers chosen by matching their pattern. T is the type that execute returns.
 * The pattern is stored exactly as given to the constructor.
 */
public abstract class ServletAction<T> {

  /**
   * Pattern that configures when we should intercept the call and use this functionality.
   */
  private final Pattern pattern;

  /**
   * Constructor.
   * 
   * @param pattern
   *          the pattern that configures when we should intercept the call and use this
   *          functionality
   */
  public ServletAction(Pattern pattern) {
    this.pattern = pattern;
  }

  /**
   * Exectures the required functionalty.
   * 
   * @param req
   *          the HttpServletRequest
   * @param resp
   *          the HttpServletResponse
   * @return the result
   * @throws RuntimeException
   *           on error
   */
  public abstract T execute(HttpServletRequest req, HttpServletResponse resp) throws RuntimeException;

  /**
   * @return the pattern
   */
  public Pattern getPattern() {
    return pattern;
  }
}
