// Stand-in for NoHttp's RequestMethod (the library is not served by any registry): the HTTP verbs a request can use.
package com.yolanda.nohttp;

public enum RequestMethod {
    /**
     * Only GET and POST here; the library's enum also has PUT, DELETE, HEAD and other verbs.
     */
    GET, POST
}
