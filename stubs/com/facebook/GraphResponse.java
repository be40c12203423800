// Stand-in for the Facebook SDK's GraphResponse: the reply that comes with a Graph API answer.
package com.facebook;

public class GraphResponse {
}
