/*
 * Holds the settings for printing one document: printer name, copy count and a doco path. The path
 * decides whether OPOS or SISTEMA printing is used. The preview and inmediato flags are boxed, so
 * each stays null until its setter is called, and its getter then reports false.
 */
package brimevel.bns;

import brimevel.enu.TipoImpresion;

public class PrinterDoco {

    private String documento;
    private String printername;
    private int copias;
    private String doco;
    private Boolean preview;
    private Boolean inmediato;

    public String getDocumento() {
        return documento;
    }

    public void setDocumento(String documento) {
        this.documento = documento;
    }

    public String getImpresora() {
        return printername;
    }

    public void setImpresora( String nombre) {
        this.printername = nombre;
    }

    public int getCopias() {
        return copias;
    }

    public void setCopias(int copias) {
        this.copias = copias;
    }

    public String getDoco() {
        return doco;
    }

    public void setDoco(String doco) {
        this.doco = doco;
    }
    
    public TipoImpresion getTipo(){
        // The match looks for ".xdco" anywhere in the text, not only at the end, so "ticket.xdco"
        // and "a.xdco.bak" both give OPOS. Null or any other text gives SISTEMA.
        if(doco!=null && doco.contains(".xdco")){
            return TipoImpresion.OPOS;
        }
        return TipoImpresion.SISTEMA;
    }

    public boolean isPreview() {
        // preview stays null until setPreview is called, and an unset value reads as false.
        if (preview != null) {
            return preview;
        }
        return false;
    }

    public void setPreview(boolean value) {
        this.preview = value;
    }

    public boolean isInmediato() {
        // An unset inmediato reads as false in the same way.
        if (inmediato != null) {
            return inmediato;
        }
        return false;
    }

    public void setInmediato(boolean value) {
        this.inmediato = value;
    }
}
