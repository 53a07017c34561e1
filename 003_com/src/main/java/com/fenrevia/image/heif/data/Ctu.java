package com.fenrevia.image.heif.data;

import com.fenrevia.image.utility.BitReader;

class Ctu {

    private final int xCtb;
    private final int yCtb;

    private Sao sao;

    /**
     * sao stays null when the slice enables neither luma nor chroma SAO; it is passed CTB column
     * and row, not pixel position.
     */
    public Ctu(final BitReader data, final Ssh ssh, final DecodingState d){

        // pixel position of this coding tree block
        xCtb = (d.ctbAddrInRs %d.picWidthInCtbsY) << d.ctbLog2SizeY;
        // For example 10 CTBs per row, log2 size 6 and address 23 give column 3, row 2, so x = 192
        // and y = 128.
        yCtb = (d.ctbAddrInRs /d.picWidthInCtbsY) << d.ctbLog2SizeY;

        // read SAO parameters when enabled for the slice
        if(ssh.slice_sao_luma_flag!=0 || ssh.slice_sao_chroma_flag!=0)
            sao = new Sao(data, ssh, d, xCtb>>d.ctbLog2SizeY, yCtb>>d.ctbLog2SizeY);

    }
}
