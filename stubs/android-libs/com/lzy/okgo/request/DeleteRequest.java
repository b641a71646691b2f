// Stand-in for OkGo 2.x (com.lzy.okgo): a DELETE request.
package com.lzy.okgo.request;

public class DeleteRequest extends BaseRequest<DeleteRequest> {
    public DeleteRequest(String url) {
        super(url, "DELETE");
    }
}
