package co.briberix.jego3s;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

public class LoginTest extends AppTest {
    @Test
    public void companyLoginOpensEmployeeLogin() {
        Intent next = next(loginCorp(corp, CORP_PW));
        assertEquals(Login2Act.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void employeeLoginOpensMainWithTheMenuOfHisRights() {
        MainAct m = main();
        android.widget.GridView grid = m.findViewById(R.id.grid_main);
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            names.add(((co.briberix.pub.mjview.ImageAdapter.MainActItem) grid.getAdapter().getItem(i)).name);
        assertEquals("[매출등록, 매출조회, 미수조회, 수주등록, 수주조회, 매입등록, 매입조회, 미불조회, 발주등록, 발주조회, 재고이동, 재고실사, "
                + "재고조회, 상품조회, 업체등록, 견적서, 일계표, 그래프, 홈페이지, 즐겨찾기, 환경설정, 스케쥴]", names.toString());
    }
}
