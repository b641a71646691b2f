// Stand-in for OkGo 2.x (com.lzy.okgo): a GET request.
package com.lzy.okgo.request;

public class GetRequest extends BaseRequest<GetRequest> {
    public GetRequest(String url) {
        super(url, "GET");
    }
}
