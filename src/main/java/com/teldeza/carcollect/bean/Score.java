/*
 * Groups two nested score objects with a boolean flag. The flag is false by default, and both
 * nested objects are null until set. The nested classes are inner, not static, so each instance
 * belongs to an enclosing Score. Their fields are package-private and reached through getters and
 * setters.
 */
package com.teldeza.carcollect.bean;

public class Score {
    private boolean ifGreenCoin;
    private GreenCoinDto greenCoinDto;
    private UserJiFenDto userJiFenDto;

    /**
     * The getter name keeps the field's "if" prefix after "is", so code that looks up accessors by
     * name must use isIfGreenCoin.
     */
    public boolean isIfGreenCoin() {
        return ifGreenCoin;
    }

    public void setIfGreenCoin(boolean ifGreenCoin) {
        this.ifGreenCoin = ifGreenCoin;
    }

    public GreenCoinDto getGreenCoinDto() {
        return greenCoinDto;
    }

    public void setGreenCoinDto(GreenCoinDto greenCoinDto) {
        this.greenCoinDto = greenCoinDto;
    }

    public UserJiFenDto getUserJiFenDto() {
        return userJiFenDto;
    }

    public void setUserJiFenDto(UserJiFenDto userJiFenDto) {
        this.userJiFenDto = userJiFenDto;
    }

    /**
     * Non-static inner class, so creating one in code needs an existing Score, as in score.new
     * UserJiFenDto().
     */
    public class UserJiFenDto {
        /**
         * Values are strings, so summing or comparing them needs parsing first.
         */
        String jifen;
        String recycleJifen;

        public String getJifen() {
            return jifen;
        }

        public void setJifen(String jifen) {
            this.jifen = jifen;
        }

        public String getRecycleJifen() {
            return recycleJifen;
        }

        public void setRecycleJifen(String recycleJifen) {
            this.recycleJifen = recycleJifen;
        }
    }

    /**
     * Also an inner class bound to an enclosing Score; both coin values are strings that start as
     * null.
     */
    public class GreenCoinDto {
        String perishGreenCoin;
        String recycleGreenCoin;

        public String getPerishGreenCoin() {
            return perishGreenCoin;
        }

        public void setPerishGreenCoin(String perishGreenCoin) {
            this.perishGreenCoin = perishGreenCoin;
        }

        public String getRecycleGreenCoin() {
            return recycleGreenCoin;
        }

        public void setRecycleGreenCoin(String recycleGreenCoin) {
            this.recycleGreenCoin = recycleGreenCoin;
        }
    }

}
