package device.sdk.print;

public final class R {
  
    private R() {
    }


    public static final class raw {
    	 
        private raw() {
        }

        public static final int d2coding = 2131755008;
    }
}
