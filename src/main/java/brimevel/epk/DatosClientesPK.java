/*
 * Embeddable composite key that joins a client id with a data item id. JPA needs it Serializable,
 * and equals and hashCode must agree so that identical pairs resolve to one entity.
 */
package brimevel.epk;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;

@Embeddable
public class DatosClientesPK implements Serializable{

    private Integer idcliente;
    protected Integer iddato;

    public DatosClientesPK() {}

    public DatosClientesPK(Integer idcliente, Integer iddato) {
        this.idcliente = idcliente;
        this.iddato = iddato;
    }

    public Integer getIdcliente() {
        return idcliente;
    }

    public void setIdcliente(Integer idcliente) {
        this.idcliente = idcliente;
    }

    public Integer getIddato() {
        return iddato;
    }

    public void setIddato(Integer iddato) {
        this.iddato = iddato;
    }

    @Override
    public int hashCode() {
        // Folds iddato first and then idcliente with 31, counting null as 0. Example: idcliente 2
        // and iddato 9 give 31+9=40, then 31*40+2=1242.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((iddato != null) ? iddato : 0);
        result = prime * result + ((idcliente==null)?0:idcliente.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality requires the same exact class and matching ids under Objects.equals, so two
        // null ids match.
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        DatosClientesPK other = (DatosClientesPK) obj;
        if (!Objects.equals(this.idcliente, other.idcliente)) {
            return false;
        }
        return Objects.equals(this.iddato, other.iddato);
    }

    @Override
    public String toString() {
        return "DatosClientesPK{" + "idcliente=" + idcliente + ", iddato=" + iddato + '}';
    }

    
}
