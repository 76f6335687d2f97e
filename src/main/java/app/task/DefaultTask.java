package app.task;

import f.a.b.http.HttpRequest;

/**
 * Adds no members, so it behaves exactly like HttpRequest.
 */
public class DefaultTask extends HttpRequest {
}
