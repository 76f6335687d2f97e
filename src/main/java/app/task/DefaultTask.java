/*
 * Plain HttpRequest subclass that adds no fields or behaviour.
 */
package app.task;

import app.http.HttpRequest;

public class DefaultTask extends HttpRequest {
}
