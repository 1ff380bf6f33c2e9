// Stand-in for the AMap search SDK (com.amap.api.services), a search server these machines do
// not have: what an input-tips request asks for.
package com.amap.api.services.help;

public class InputtipsQuery {

    final String keyword;
    final String city;

    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword;
        this.city = city;
    }
}
